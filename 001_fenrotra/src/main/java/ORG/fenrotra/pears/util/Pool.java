/*
 * Keeps a stack of clones of a prototype PoolableObject: retrieve pops the last one and free
 * pushes one back, both synchronized. retrieve notifies the given or default owner with message 2;
 * free notifies the default owner and the object's own owner with message 1. An empty pool grows
 * one clone at a time unless it was built with growthAmount 0 or has reached maxSize, in which
 * case retrieve returns null. Every pool registers in allocatedPools when built and leaves it only
 * through close.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

import java.util.Hashtable;
import java.util.Vector;

public
class Pool
{
    static final boolean MakeMain = false;
    static final int FREE = 1;
    static final int RETRIEVE = 2;
    public static final boolean debug = false;
    public static final boolean paranoid = false;

    /** a very serious debugging compile-time switch */
    public static final boolean noPooling = false;

    // tracks all pools allocated in the VM
    static Vector allocatedPools = new Vector();

    Hashtable checkedOut;
    int capacity;
    int growthAmount;
    int highWater = 0;
    int maxSize;
    int currentSize;
    PoolableObject obj;
    PoolOwner owner;
    String name;
    String createdBy;
    Vector pool;

    public Pool(PoolableObject obj, int initialSize) {
	this(obj, initialSize, initialSize, 0);
    }

    public Pool(PoolableObject obj, int initialSize, int growthAmount) {
	this(obj, initialSize, growthAmount, 0);
    }

    /**
     * growthAmount 0 makes a fixed pool with maxSize = initialSize; any other value is stored as
     * 1, so growth is one clone per empty retrieve, and maxSize 0 means no cap. E.g. (obj, 10, 5,
     * 20) grows one clone at a time from 10 up to 20, then returns null. The shorter constructors
     * pass maxSize 0, and the two-argument one passes initialSize as growthAmount.
     */
    public Pool(PoolableObject obj, int initialSize, int growthAmount,
      int maxSize) {
	allocatedPools.addElement(this);
	this.obj = obj;
	// Set before cloning so clones that copy fields, as Pointer's clone does, already point back
	// at this pool.
	obj.setPool(this);
	owner = null;
	pool = new Vector(initialSize, growthAmount);
	for (int i = 0; i < initialSize; i++) {
	    pool.addElement(obj.clone());
	}

	this.capacity = initialSize;
	this.growthAmount = growthAmount;

	if (growthAmount == 0) this.maxSize = initialSize;
	else {
	    this.maxSize = maxSize;

	    // set to 1 to show that it can grow
	    this.growthAmount = 1;
	}

	name = obj.getClass().getName();
	// 24 and 10 are the lengths of the package prefixes being stripped.
	if (name.startsWith("ORG.fenrotra.pears.util."))       name = name.substring(24);
	else if (name.startsWith("java.lang."))   name = name.substring(10);
	name = new StringBuffer().append("Pool of ").append(initialSize).append(" ").append(name).append("'s").toString();
	createdBy = Util.stackTrace();
    }

    /**
     * Removing a pool that is not registered, such as one closed twice, prints a message and a
     * stack trace.
     */
    public void close() {
	empty();
	if (!allocatedPools.removeElement(this)) {
	    System.out.println(new StringBuffer().append("Unable to close pool!").append(toString()).toString());
	    new Exception().printStackTrace();
	}
    }

    public synchronized void empty() {
	pool.removeAllElements();
    }

    public synchronized void free(PoolableObject obj) {
	pool.addElement(obj);
	if (owner != null) owner.notify(this, 1, obj, pool.size(), capacity);

	// The object's own owner hears of the free once and is then detached.
	PoolOwner po = obj.getOwner();
	if (po != null) {
	    po.notify(this, 1, obj, pool.size(), capacity);
	    obj.setOwner(null);
	}
    }

    public PoolableObject retrieve() {
	// use default owner
	return(retrieve(owner));
    }

    public synchronized PoolableObject retrieve(PoolOwner owner) {
	int size = pool.size();

	if (size == 0) {
	    // empty
	    if (growthAmount == 0) {
		return(null);
	    }
	    if (maxSize > 0 && capacity >= maxSize) {
		return(null);
	    }

	    for (int i = 0; i < growthAmount; i++) {
		pool.addElement(obj.clone());
	    }
	    capacity += growthAmount;
	    size = pool.size();
	}

	PoolableObject p = (PoolableObject)pool.lastElement();
	p.setBorrower("Pool not paranoid");

	// Drops the last element; the owner is told the size from before the removal.
	pool.setSize(size - 1);
	if (owner != null) owner.notify(this, 2, p, size, capacity);
	return(p);
    }

    public void setOwner(PoolOwner o) {
	owner = o;
    }

    public int size() {
	return(pool.size());
    }

    public String toString() {
	if (owner == null) {
	    return(new StringBuffer().append(name).append(" with size=").append(pool.size()).append(", capacity=").append(capacity).append(", growthAmount=").append(growthAmount).append(", maxSize=").append(maxSize).append(", owner=none, createdBy=").append(createdBy).toString());
	}

	return(new StringBuffer().append(name).append(" with size=").append(pool.size()).append(", capacity=").append(capacity).append(", growthAmount=").append(growthAmount).append(", maxSize=").append(maxSize).append(", owner=").append(owner.getClass().getName()).toString());
    }

    public static void whatAllocatedPools() {
	for (int i = 0; i < allocatedPools.size(); i++) {
	    System.out.println(new StringBuffer().append("\npool #").append(i).append("\n").append((Pool)allocatedPools.elementAt(i)).toString());
	}
    }

    public static void main(String[] args) {
	System.out.println("No main() method for this class");
    }
}
