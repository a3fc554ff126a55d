/*
 * Base for per-routine scratch state, labelled by a type string and chained into a doubly linked
 * list through the next and prev links of LinkedObject; subclasses define clear to reset that
 * state.
 */
package ORG.fenrotra.pears.util;

public abstract class DataRoutineWorkSpace implements LinkedObject{
  LinkedObject next = null;
  LinkedObject prev = null;
  public String type;

  public final LinkedObject next() {return next;}

  public final void setNext(LinkedObject obj) {next=obj;}
  
  public final LinkedObject prev() {return prev;}
  
  public final void setPrev(LinkedObject obj) {prev=obj;}

  public DataRoutineWorkSpace(String type) {
    this.type = type;
  }

  public abstract void clear();

  public String toString() { return "DataRoutineWorkSpace for "+type; }
}
