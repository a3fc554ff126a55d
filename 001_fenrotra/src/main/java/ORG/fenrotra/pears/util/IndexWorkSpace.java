/*
 * Holds one IndexNode, created once at construction from the given block size.
 */
package ORG.fenrotra.pears.util;

public class IndexWorkSpace
{
  IndexNode tempWorkNode;

  public IndexWorkSpace(int blocksize)
  {
    tempWorkNode = new IndexNode(blocksize);
  }
}
