package ORG.fenrotra.pears.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FastIteratingHashMap is a LinkedList/Hashtable hybird that maintains
 * insertion order but can be quickly searched by a key.
 *
 * objects inserted into the FastIteratingHashMap MUST implement the LinkedObject
 * Interface which adds Linked list methods (next(), setNext(LinkedObject),
 * prev() and setPrev(LinkedObject)) to Objects.
 *
 * @see Hashtable
 */
public class FastIteratingHashMap extends Hashtable {
  /**
   * The two ends of a doubly linked list running through the stored values in insertion order.
   */
  LinkedObject first=null;
  LinkedObject last=null;
  
  /**
   * remove all entries from the Hashtable, sets first to 'null'
   */
  public synchronized void clear() {
    first=last=null;
    super.clear();
  }
  
  /**
   * get an Enumeration of the data entries from the FastIteratingHashMap
   */
  public synchronized Enumeration elements() {
    // Walks the linked list from first, so values come out in insertion order rather than hash
    // order.
    return new LinkedListEnumeration(first);
  }
  
  /**
   * insert an entry into the FastIteratingHashMap
   *
   * @param key the key to associate the mapobj with
   * @param mapobj the object to map for retrieval
   * @return the previous entry associated with key
   */
  public synchronized Object put(Object key, Object mapobj) {
    LinkedObject lo = (LinkedObject)mapobj;
    lo = (LinkedObject)super.put(key,lo);
    // Replacing a key keeps its place in the order: the new value takes over the old value's links
    // and neighbours. The old value's own links are left as they were.
    if(lo != null) { // oops!  replacing an old value
      // update the new object to use the internals of the old object
      ((LinkedObject)mapobj).setNext(lo.next());
      ((LinkedObject)mapobj).setPrev(lo.prev());
      if(lo == first) first = (LinkedObject)mapobj;
      if(lo == last) last = (LinkedObject)mapobj;
      if(lo.prev() != null) lo.prev().setNext((LinkedObject)mapobj);		
      if(lo.next() != null) lo.next().setPrev((LinkedObject)mapobj);
    }else{
      // A new key is appended at the end of the list.
      if(last != null)
        last.setNext((LinkedObject)mapobj);
      else
        first = (LinkedObject)mapobj;

      ((LinkedObject)mapobj).setPrev(last);
      ((LinkedObject)mapobj).setNext(null);
      last = (LinkedObject)mapobj;
    }
    return lo;
  }
  
  /**
   * remove an entry from the FastIteratingHashMap
   *
   * @param key the object holding the dictionary key - generally just a String
   * @return the removed entry
   */
  public synchronized Object remove(Object key) {
    LinkedObject lo = (LinkedObject)super.remove(key);
    if(lo != null) {
      // Unlinks the removed value. Its own next and prev are left unchanged.
      if(lo.prev() != null) lo.prev().setNext(lo.next());
      if(lo.next() != null) lo.next().setPrev(lo.prev());
      if(lo == first) first = lo.next();
      if(lo == last) last = lo.prev();
    }
    return lo;
  }

}
