package ORG.fenrotra.pears.util;

/**
 * A mutable int, used to hand a second result (such as the length of a VInt) back to a caller.
 */
public class IntHolder
{
    public int intVal;
}
