/*
 * Scans the index file named by args[0] region by region, treating each region whose node type is
 * below 10 as an index node, and writes every term whose getPostings() is 1 to a file named terms.
 * Counts of nodes, leaf nodes (type 0), leaf terms and terms with zero postings in leaf nodes are
 * printed at the end.
 */
package ORG.fenrotra.pears.util;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractIndexTerms {
  public static void main(String[] args)
    throws IOException
  {
    DataOutputStream out = new DataOutputStream(new FileOutputStream("terms"));
    FreespaceFile fsf = new FreespaceFile(args[0]);
    IndexNode node = new IndexNode(fsf.getBlocksize());
    IndxFile indx = new IndxFile(fsf);
    Term term;

    int numNodes=0;
    int numLeafNodes=0;
    int numLeafNodeTerms=0;
    int numInvisibleTerms=0;
    int numTermsWritten=0;

    int numRegions = fsf.getNumRegions();
    System.out.println("numRegions="+numRegions);
    BDAMfile bdf = fsf.bdfile;

    /** region 0 is skipped *****************************/
    for(int regionNum=1; regionNum<numRegions; ++regionNum) {
      // The node must be told that its buffer was refilled before getType and getTerm read it.
      bdf.read(regionNum, node.data, false);
      node.youHaveGotNewData();
      short nodeType = node.getType();
      if(nodeType < 10) {
        ++numNodes;
        if(nodeType == 0)
          ++numLeafNodes;
        for(int termNum=1; termNum <= node.getNumTerms(); ++termNum) {
          term = node.getTerm(indx, termNum);
          if(nodeType == 0)
            ++numLeafNodeTerms;
          // Each record is the term via writeUTF, then its data length as an int, then that many
          // bytes; a term cat with 5 data bytes takes 2+3+4+5 bytes.
          if(term.getPostings() == 1) {
            if(nodeType != 0)
              System.out.println("found data in non-leaf node! "+term);
            out.writeUTF(term.getTerm());
            Pointer data = term.getData();
            out.writeInt(data.length);
            out.write(data.data, data.offset, data.length);
            ++numTermsWritten;

          }else{
            if(nodeType == 0) {
              if(term.getPostings() == 0) {
                ++numInvisibleTerms;
              }else
                System.out.println("found data in non-leaf node! "+term);
            }
          }

          term.free();
        }
      }
    }
    
    System.out.println("numNodes="+numNodes);
    System.out.println("numLeafNodes="+numLeafNodes);
    System.out.println("numLeafNodeTerms="+numLeafNodeTerms);
    System.out.println("numInvisibleTerms="+numInvisibleTerms);
    System.out.println("numTermsWritten="+numTermsWritten);
  }
}
