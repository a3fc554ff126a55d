package ORG.fenrotra.pears.util;

/**
 * An item queued on an IndexRoutine's bucket for background indexing.
 */
public class IndexerBucketObject
{
}
