/*
 * Each accepted connection gets its own thread, UserLog and per-user database data, while all
 * threads share the one Db and formatter set up in main; the thread reads BER requests one after
 * another and writes one response to each. The loop ends after a Close, at end of stream, or on
 * any other throwable, which is logged; the socket is then closed.
 */
package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.db.Db;
import ORG.fenrotra.fmts.ZBaseFormatter;
import ORG.fenrotra.log.UserLog;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.zbase.access.DefaultAccessClient;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Stand-in for the Z39.50 server that loads pears, as far as SmartClient talks to it: it answers
 * init [20], search [22] (with the first records, made by the Formatter= class of the database
 * section, and the postings of each term when the request asks for them), delete [26] and close
 * [48] on one database, a Db opened from the [database] section of an ini.
 * <pre>
 * java ORG.fenrotra.z39.Z39Server &lt;ini&gt; &lt;port&gt;
 * </pre>
 */
public class Z39Server
{
    public static void main(String[] args) throws Exception
    {
        IniFile ini = new IniFile(args[0]);
        Db db = Db.SetupDatabase(ini, "database");
        ZBaseFormatter formatter = (ZBaseFormatter) Class.forName(ini.getValue("database", "Formatter")).newInstance();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]));
        System.out.println("Z39Server: " + ini.getValue("database", "dbname") + " on port " + server.getLocalPort());
        while (true)
        {
            final Socket socket = server.accept();
            new Thread(() -> serve(socket, db, formatter)).start();
        }
    }

    static void serve(Socket socket, Db db, ZBaseFormatter formatter)
    {
        UserLog log = new UserLog();
        log.open(socket.getRemoteSocketAddress().toString(), "Z39Server", null);
        Object userData = db.initDbUserData(socket.getRemoteSocketAddress().toString(), new DefaultAccessClient(),
            log, new Hashtable());
        try
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (boolean open = true; open;)
            {
                DataDir req = new DataDir(new BerString(in)), resp;
                switch (req.fldid())
                {
                    case 20:
                        resp = new DataDir(21, 2);
                        resp.add(12, 2, 1);
                        break;
                    case 22:
                        resp = search(req, db, formatter, userData);
                        break;
                    case 26:
                        resp = new DataDir(27, 2);
                        for (DataDir set = req.child(); set != null; set = set.next())
                            db.deleteHitlist(set.getString(), userData);
                        break;
                    case 48:
                        resp = new DataDir(48, 2);
                        open = false;
                        break;
                    default:
                        throw new IOException("unknown request, tag " + req.fldid());
                }
                out.write(new BerString(resp).record());
                out.flush();
            }
        }
        catch (EOFException e)
        {
        }
        catch (Throwable e)
        {
            log.println("Z39Server", e.toString());
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    static DataDir search(DataDir req, Db db, ZBaseFormatter formatter, Object userData) throws Exception, Diagnostic1
    {
        String rsName = req.find(17).getString();
        DataDir addInfo = req.find(203);
        DataDir oid = addInfo == null ? null : OtherInformation.getOID(addInfo, oclcUserInformation8.OID);
        oclcUserInformation8 postings = oid == null ? null : new oclcUserInformation8(oid.next());
        int hits = db.search(null, rsName, true, req.find(21), false, postings, userData);
        DataDir resp = new DataDir(23, 2);
        DbPresentData[] records = hits == 0 ? new DbPresentData[0]
            : db.present(rsName, 1, req.find(15).getInt(), "bscores", null, userData);
        DataDir list = resp.add(28, 2);
        for (int i = 0; i < records.length; i++)
            list.add(1, 2).add(new DataDir(formatter.doFormat(new DataDir((BerString) records[i].data))));
        if (postings != null)
            OtherInformation.addEntry(resp.add(203, 2), oclcUserInformation8.OID).add(oid.next());
        return resp;
    }
}
