/*
 * Takes a multipart upload and writes each file sent in a field whose name contains "item" into a
 * time-named folder under the repository file store. For a few fixed file names it starts an
 * import after the write. Once every part has been read, the request is forwarded to a success
 * page. Any exception, whether from parsing, writing or importing, becomes a ServletException
 * instead.
 */
package uk.ac.selvinia;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.taltevik.PublicationsImportTool;
import uk.ac.taltevik.StaffAndPublicationsImportTool;
import uk.ac.welrolor.Repository;

public class AddSchoolFiles extends HttpServlet {
   
	/**
	 * Passed to MultipartParser as the largest request body it accepts; the parser throws on a
	 * bigger upload.
	 */
	private final static int SIZE = 1048576;
protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws javax.servlet.ServletException,
			java.io.IOException {

		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws javax.servlet.ServletException,
			java.io.IOException {
      try {
         MultipartParser mp = new MultipartParser(request, SIZE);

		  Part part;
         while ((part = mp.readNextPart()) != null) {
        	 String name = part.getName();
        	 // The match is on any part of the field name, so "item", "item2" and "items" all
        	 // qualify; parts that are not files are skipped.
        	 if (name.indexOf("item") != -1) {
            	 if (part.isFile()) {
                	 FilePart filePart = (FilePart)part;
                	 String fileName = filePart.getFileName();
                	 if (fileName != null) {
                      ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    	 filePart.writeTo(baos);
                    	 createItemFile(fileName, baos.toByteArray());

                         if (fileName.equals("publications.csv")) {
                             PublicationsImportTool pt = new PublicationsImportTool();
                             pt.importPublications();
                         }
                         if (fileName.equals("staff.csv")) {
                             PublicationsImportTool pt = new PublicationsImportTool();
                             pt.importPublications();
                         }
                         if (fileName.equals("plymouth.csv")) {
                             StaffAndPublicationsImportTool.importPublications();
                         }
                	 }
                 }
            } 
         } 

         RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/school_files_success.jsp");
         dis.forward(request, response);
      }
      catch (Exception e) {
         throw new ServletException(e);
      }

	}

    /**
     * Writes the bytes to fileName inside a folder named from the file store plus the current time
     * formatted by Repository.DATE_TIME_FORMAT, and returns the file. It creates the folder when
     * needed and overwrites an existing file of the same name.
     */
    public static File createItemFile(String fileName, byte[] ba) throws Exception
    {
        File path = new File(Repository.getInstance().getFilestore() +Repository.DATE_TIME_FORMAT.format(new Date()));

        if (!path.exists()) {
            path.mkdirs();
        }
        
        File file = new File(path,fileName);

        String basePath = path.getCanonicalPath();
        // The trailing separator stops a sibling folder whose name merely begins the same, such as
        // .../dir2 against .../dir, from passing the prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // A name that resolves outside the folder, for example "../x.csv", gives a canonical path
        // without the folder prefix and is rejected before anything is written.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new Exception("Invalid file name " + fileName);
        }

        if (!file.exists()) {
            file.createNewFile();
        }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(ba);
            fos.close();
        return file;
    }
}
