package ORG.fenrotra.RecordHandler;

/**
 * This class is a subclass of <code>HandleMARC</code>.  Its purpose is
 * to tailor <code>HandleMARC</code> for UNIMARC records.
 */
public class HandleUnimarc extends HandleMARC {

 /**
  * The constructor sets the handlerName = "HandleUnimarc" and field
  * delimiter = '*', subfield delimiter = '#', and record terminator =
  * '$'.
  */
  public HandleUnimarc() {
    handlerName = "HandleUnimarc";
    // The arguments are, in order, the field delimiter, the subfield delimiter and the record
    // terminator.
    setDelimiters('*', '#', '$');
  }

}
