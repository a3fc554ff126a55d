/*
 * Operations Pool uses on pooled objects: cloning, a pool back-reference, and borrower and owner
 * tags.
 */
package ORG.fenrotra.pears.util;

public
interface PoolableObject
extends Cloneable
{
    Object clone();
    void free();
    String getBorrower();
    PoolOwner getOwner();
    void setBorrower(String borrower);
    void setOwner(PoolOwner owner);
    void setPool(Pool pool);
}
