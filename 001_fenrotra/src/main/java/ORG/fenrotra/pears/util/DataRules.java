/*
 * Holds a DataDir tree of rules, each naming a routine, and optionally parameters, for one caller
 * kind (document, index data, occurence or term) and one index ID. The tree is built either from
 * BER-encoded bytes, such as those Save returns, or from an IniFile. toString renders one
 * key=value line per routine or non-empty parameter string.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;

/**
* Rules naming the routines to call for documents, index data,
* occurences and terms, kept as a DataDir tree
*/

public class DataRules
{
  /**
   * Field IDs of the rule sub-trees under the root, telling which caller a rule is for.
   */
  public static final int DOCUMENT=0;
  public static final int INDEX=1;
  public static final int OCCURENCE=2;
  public static final int TERM=3;
  /**
   * Field IDs of the children inside one rule sub-tree.
   */
  public static final int INDEXID=0;
  public static final int ROUTINE=1;
  public static final int ARGS=2;

  DataDir RuleTree;
  DecimalFormat df = new DecimalFormat();
  /**
   * Set false by the IniFile constructor when a DocRule section lacks Index or Routine; that rule
   * is skipped and reading goes on.
   */
  boolean isOK = true;

  public DataRules(byte []TheRules){
    // Pads index IDs to seven digits in toString, so 42 prints as 0000042.
    df.applyLocalizedPattern("0000000");
    RuleTree = new DataDir(new BerString(TheRules));
  }

  public DataRules(IniFile theRules)
    throws IOException
  {
    df.applyLocalizedPattern("0000000");
    RuleTree = new DataDir(DOCUMENT,2);
    // Every section is scanned here, DocRule ones included; only sections with an Index value add
    // rules, one per routine key present, and none carry parameters.
    Enumeration sections = theRules.getSections();
    while(sections.hasMoreElements()) {
      IniFileSection section = theRules.getSection((String)sections.nextElement());
      int indexID = section.getIntValue("Index",-1);
      if(indexID == -1) continue;
      String tmpStr;
      if((tmpStr=section.getValue("OccurenceRoutine")) != null)
          AddRule(OCCURENCE,indexID,tmpStr,null);
      if((tmpStr=section.getValue("IndexDataRoutine")) != null)
          AddRule(INDEX,indexID,tmpStr,null);
      if((tmpStr=section.getValue("TermDataRoutine")) != null)
          AddRule(TERM,indexID,tmpStr,null);
    }
    // DocRule sections are read by number from 1 upward, stopping at the first missing number, so
    // with DocRule1 and DocRule3 but no DocRule2 only DocRule1 loads.
    int ruleNo = 1;
    IniFileSection section;
    while((section=theRules.getSection("DocRule"+ruleNo))!=null) {
      int indexID = section.getIntValue("Index", -1);
      if(indexID == -1) {
        System.out.println("No Index specified in Rule"+ruleNo);
        isOK = false;
          }else{
        String tmpStr;
        if((tmpStr=section.getValue("Routine")) == null) {
          System.out.println("No Routine specified in DocRule"+ruleNo);
          isOK = false;
        }else{
          AddRule(DOCUMENT,indexID,tmpStr,section.getValue("Parameters"));
        }
      }
      ++ruleNo;
    }
  }

  /**
   * INDEXID is added before ROUTINE and ARGS, and toString relies on that order to set the line
   * prefix first.
   */
  private void AddRule(int calledFrom, int indexID, String routName, String parmStr) {
    DataDir indexBase = RuleTree.add(calledFrom,3);
    indexBase.add(INDEXID,2,indexID);
    indexBase.add(ROUTINE,2,routName);
    if(parmStr != null) indexBase.add(ARGS,2, parmStr);
  }

  boolean OK(){return isOK;}

  public byte[] Save(){
   return new BerString(RuleTree).record();
  }

  public int sizeOf(){return RuleTree.recLen();}

  public String toString(){
    StringBuffer result = new StringBuffer();
    String docRules=null;
    // Within each sub-tree the INDEXID child sets a prefix that the following ROUTINE and ARGS
    // lines repeat; a TERM rule for index 42 with routine foo yields
    // index=0000042,TermDataRoutine=foo.
    for(DataDir subTree=RuleTree.child(); subTree != null; subTree=subTree.next()) {
      int caller = subTree.fldid();
      for(DataDir node=subTree.child(); node != null; node=node.next()) {
        switch(node.fldid()) {
          case INDEXID:
              if(caller != DOCUMENT)
            docRules = "index="+df.format(node.getLong())+",";
              else
            docRules = "docindex="+df.format(node.getLong())+",";
            break;

          case ROUTINE:
            result.append(docRules);
            switch(caller) {
              case DOCUMENT	:
                result.append("Routine="); break;
              case INDEX	:
                result.append("IndexDataRoutine="); break;
              case OCCURENCE	:
                result.append("OccurenceRoutine="); break;
              case TERM 	:
                result.append("TermDataRoutine="); break;
            }
            result.append(node.getString()).append('\n');
            break;

          case ARGS:
            if(node.getString().length() > 0) {
              result.append(docRules);
              switch(caller) {
                case DOCUMENT	:
                  result.append("Parameters="); break;
                case INDEX	:
                  result.append("IndexDataParms="); break;
                case OCCURENCE	:
                  result.append("OccurenceParms="); break;
                case TERM	:
                  result.append("TermDataParms="); break;
              }
              result.append(node.getString()).append('\n');
            }
            break;
        }
      }
    }
    return result.toString();
  }
}
