/*
 * Callback that Pool calls on free (message 1) and retrieve (message 2).
 */
package ORG.fenrotra.pears.util;

public
interface PoolOwner
{
    void notify(Pool pool, int message, PoolableObject obj, int poolSize,
      int capacity);
}
