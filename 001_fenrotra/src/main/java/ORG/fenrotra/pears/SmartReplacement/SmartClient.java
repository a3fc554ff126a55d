/*
 * Wraps a Z39 session that sends a text query to a search server and returns the scored records as
 * one string. The first constructor connects, opening a BerConnect itself when the session has
 * none, and then sends an init with fixed user information; the second takes a session as given
 * and sends nothing. Each converseWithSmart call names a fresh result set, searches it, appends
 * one stemmed line per query term and then deletes that set. Send failures reset the session and
 * return null, while a search returning no records yields a fixed placeholder line.
 */
package ORG.fenrotra.pears.SmartReplacement;

import ORG.fenrotra.ber.BerConnect;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.IndexRoutines.SmartWords;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.z39.AccessControl;
import ORG.fenrotra.z39.Diagnostic1;
import ORG.fenrotra.z39.Z39session;
import ORG.fenrotra.z39.oclcUserInformation11;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SmartClient {
  /**
   * Last request built; every method overwrites it before sending, so it is not meaningful between
   * calls.
   */
  BerString req;
  /**
   * QueryTime, QueryCount and QuerySize grow only after a search reply arrives: seconds spent,
   * searches and total query characters.
   */
  double QueryTime = 0.0;
  /**
   * Incremented at the start of every call, even one that returns null, so result-set names never
   * repeat within one object.
   */
  int numSearches = 0;
  long QueryCount = 0, QuerySize = 0;
  String dbName;
  Z39session client;

  /**
   * doInit's boolean result is discarded, so a refused init still yields a constructed object.
   */
  public SmartClient(String host, int port, String dbName, String score,
    String numberWanted) throws EOFException, Exception {
    this.dbName = dbName;

    client = new Z39session();
    client.host = host;
    client.port = port;
    client.initClient(client.host, client.port);
    // A connection is opened only when initClient left none; any exception from it is printed and
    // rethrown, an EOFException after resetting the session.
    if (client.connection == null) {
      BerConnect connection = null;
      try {
        connection = new BerConnect(client.host, client.port);
      } catch (EOFException e) {
        client.reset();
        connection = null;
        e.printStackTrace();
        throw e;
      } catch (Exception e) {
        e.printStackTrace();
        connection = null;
        throw e;
      }

      if (connection == null) {
        return;
      }

      System.out.println("Talking to port " + client.port + " of host '" +
        client.host + "'");
      client.connection = connection;
    }

    this.doInit();

  }

  /**
   * Uses an already prepared session as it is; no init request is sent.
   */
  public SmartClient(Z39session client, String dbName) {
    this.client = client;
    this.dbName = dbName;
  }

  /**
   * Sends a close request; any exception while sending it or reading the reply is swallowed.
   */
  public void disconnect() {
    req = client.close.Request(0, 0);
    if (req != null) {
      try {
        client.close.Response( ( (BerConnect) (client.connection)).
          doRequest(req, client.host, client.port));
      } catch (Exception e) {
      }
    }
  }

  /**
   * Returns null on a null query, a failed reconnect, a request that could not be built or a
   * failed search; otherwise the records and query vector as text.
   */
  protected String converseWithSmart(String query, int numWanted) throws
    AccessControl, IOException {

    long startDate = System.currentTimeMillis();
    String search_name = "SmartClient search #" + Integer.toString(++numSearches);

    StringBuffer results = new StringBuffer();
    StringBuffer stemmed_query = new StringBuffer();

    if (query == null) {
      return null;
    }

    if (!client.isConnected()) {
      // If the reInit() is false, it means it has truly failed, and we should just quit!
      if (!reInit()) {
        return null;
      }
    }

    // Asks for numWanted records in the set named search_name on dbName, passing query both as the
    // query and as the user query.
    req = client.search.Request(
          // BerField encode,
          0,
          // BerField decode,
          0,
          // int subset,
          9999999,
          // int number,
          numWanted,
          // int oplevel,
          1,
          // String name,
          search_name,
          // Object database,
          dbName,
          // Object piggyback,
          "bscores",
          // Object complete,
          "bscores",
          // String recordSyntax,
          "1.2.840.10003.5.101",
          // Object query,
          query,
          // int membersCQL,
          101,
          // byte[] x_resultSetId,
          null,
          // byte[] x_oclcQuery,
          null,
          // byte[] x_primaryQuery,
          null,
          // Object firstRecord,
          null,
          // Object userQuery,
          query,
          // Object history,
          null,
          // int xresults,
          0,
          // int autoarg,
          0
          );

    if (req == null) {
      System.out.println("error parsing query -- nothing to do");
      return null;
    }

    try {
      client.search.Response( ( (BerConnect) (client.connection)).
        doRequest(req, client.host, client.port));
    } catch (EOFException e) {
      client.reset();
      System.out.println(
        "Search Failed! :-(Exception found from server: " + e);
      e.printStackTrace();
      return null;
    } catch (Exception e) {
      client.reset();
      System.out.println(
        "Search Failed! :-(Exception found from server: " + e);
      e.printStackTrace();
      return null;
    }

    // The time covers reconnection, request building and the round trip, but not the formatting or
    // delete below.
    long endDate = System.currentTimeMillis();
    double seconds = (endDate - startDate) / 1000.0;
    QueryCount++;
    QuerySize += (query.length());
    QueryTime += seconds;

    // The placeholder is returned without sending a delete for the result set.
    if (client.search == null || client.search.Present == null || client.search.Present.numberOfRecordsReturned <= 0) {
      // no records came back from the search
      return " 0 0 0 0 No Query for SMART\n";
    }
    else {
      int i;
      for (i = 0; i < client.search.Present.numberOfRecordsReturned; i++) {
        // Each returned record is read as a data directory and its string appended after one
        // space.
        DataDir dir = new DataDir((BerString)client.search.Present.records[i]);
        results.append(" " + dir.getString() );
      }

      // Now append a version of the query
      results.append("Query vector\n");
      // Only components with a positive count are written, each stemmed in place through a Pointer
      // and preceded by four zero fields, e.g. "0\t0\t0\t0\tword\n".
      for (i = 0; i < client.search.oclc8.components().length; i++) {
        if (client.search.oclc8.components()[i].count > 0) {
          String term = client.search.oclc8.components()[i].term();
          Pointer word = new Pointer(term);
          SmartWords.stem(word);
          term = new String(word.chars, word.offset, word.length);
          results.append("0" + "\t" + "0" + "\t" + "0" + "\t" + "0" + "\t" + term + "\n");
        }
      }

      // delete the temporary result set
      String[] set_array = new String[1];
      // The result set is deleted by name; if the delete fails the session is reset but the text
      // built above is still returned.
      set_array[0] = search_name;
      req = client.delete.Request( 0, 0, set_array );
      if (req == null) {
        System.out.println("error parsing delete request");
      }
      else {
        try {
          client.delete.Response( ( (BerConnect) (client.connection)).
            doRequest(req, client.host, client.port) );
        } catch (EOFException e) {
          client.reset();
          System.out.println(
            "Delete Failed! :-(Exception found from server: " + e);
          e.printStackTrace();
        } catch (Exception e) {
          client.reset();
          System.out.println(
            "Delete Failed! :-(Exception found from server: " + e);
          e.printStackTrace();
        }
      }

    }

    return results.toString();

  }

  /**
   * Returns true when the reply's failure code is 0, and also when no init request could be built;
   * returns false after a send failure or any nonzero code.
   */
  private boolean doInit() throws FileNotFoundException, IOException,
    EOFException {
    DataDir userInfoDir;

    // The session ID is made unique per millisecond from the current time.
    client.sessionId = "SmartClient" + System.currentTimeMillis();

    client.autho = "YOUR_AUTHO";
    client.password = "YOUR_PASSWORD";
    userInfoDir = oclcUserInformation11.buildDir(
        /* autho & pass = */
        client.autho, client.password
        , "1", "CORC", "CORC-BZC");

    req = client.init.Request(
        0,
        null,
        500000,
        100000000,
        client.autho,
        client.password,
        "",
        userInfoDir,
        true,
        0, 0);

    if (req == null) {
      return true;
    }

    try {
      client.init.Response( ( (BerConnect) (client.connection)).doRequest(req,
        client.host, client.port));
    } catch (EOFException e) {
      client.reset();
      System.out.println(
        "Init Failed! :-(Exception found from server: " + e);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      client.reset();
      System.out.println(
        "Init Failed! :-(Exception found from server: " + e);
      return false;
    }

    System.out.println("Done with Init request");
    switch (client.init.failureCode) {
      case 0:
        // Database names wrap at 75 columns: each counts its length plus 3 for the quotes and
        // space, plus its display name, e.g. at line_len 70 a 4-character name (len 7) starts a
        // new line first.
        if (client.init.DBList != null &&
          client.init.DBList.length > 0) {
          int len = 0, line_len = 0;
          System.out.println("You may search the following databases:");
          for (int i = 0; i < client.init.DBList.length; i++) {
            len = client.init.DBList[i].length() + 3;
            if (client.init.DisplayDBList != null) {
              len += client.init.DisplayDBList[i].length();
            }
            if ( (line_len + len) > 75) {
              System.out.println();
              line_len = 0;
            }
            System.out.print("'" + client.init.DBList[i]);
            if (client.init.DisplayDBList != null) {
              System.out.print("(" + client.init.DisplayDBList[i] + ")' ");
            }
            else {
              System.out.print("' ");
            }
            line_len += len;
          }
          System.out.println();
           //no db chosen
           if (client.init.DBList.length > 0 &&
              dbName.equals("None Chosen")) {
            dbName = client.init.DBList[0];
          }
        }
        else {
          System.out.println("I don't know if you have access to any dbs");
        }

        break;
      case 1:
        System.out.println("Init failure: Invalid Autho");
        break;
      case 2:
        System.out.println(
          "Init failure: Unmatched authorization/password");
        break;
      case 3:
        System.out.println(
          "Init failure: No Searches remaining for the autho");
        break;
      case 4:
        System.out.println(
          "Init failure: Autho has incorrect interface type");
        break;
      case 5:
        System.out.println(
          "Init failure: Max Number Simultaneous Users for the autho");
        break;
      case 6:
        System.out.println("Init failure: Blocked IP Address");
        break;
      default:
        System.out.println("Init failure: Unknown reason code = '" +
          client.init.failureCode + "'");
        break;
    }

    if (client.init.failureCode != 0) {
      return false;
    }
    return true;
  }

  /**
   * Succeeds only if the session's reInit leaves a connection; otherwise the session is reset.
   * Diagnostic1 is caught after Exception, so it is a Throwable outside Exception.
   */
  private boolean reInit() {
    try {
      System.out.println("Attempt Re-Init to client");
      client.init.reInit();
      if (client.connection != null) {
        return true;
      } // we successfully re-connected to the client
      else {
        client.reset();
        System.out.println("Couldn't connect: ");
        return false;
      }
    } catch (Exception e) {
      client.reset();
      System.out.println("Couldn't connect: " + e);
      return false;
    } catch (Diagnostic1 d) {
      client.reset();
      System.out.println("Couldn't connect: " + d);
      return false;
    }
  }


  public String toString() {
    return client.toString();
  }

}
