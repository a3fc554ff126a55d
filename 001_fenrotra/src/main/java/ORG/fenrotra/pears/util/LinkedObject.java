package ORG.fenrotra.pears.util;

/**
 * The links every value put in a FastIteratingHashMap carries, so the map can be walked in
 * insertion order.
 */
public interface LinkedObject
{
    public LinkedObject next();

    public LinkedObject prev();

    public void setNext(LinkedObject obj);

    public void setPrev(LinkedObject obj);
}
