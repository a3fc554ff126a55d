/*
 * Imports organisation data from uploaded files. Each file part in a field whose name contains
 * "item" is buffered in memory, and its exact file name picks one of five importer classes. A CSV
 * file goes straight to its importer; any other file is first converted to CSV by
 * ImportFiles.getCSVFromXML, and the result goes to the importer chosen by the XML name. Parts are
 * handled in upload order, and the request is forwarded to a success page only after every part
 * has been read.
 */
package uk.ac.selvinia;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.taltevik.HierarchyImport;
import uk.ac.taltevik.ImportFiles;
import uk.ac.taltevik.ResearchImport;
import uk.ac.taltevik.StaffImport;
import uk.ac.taltevik.UOASImport;
import uk.ac.taltevik.UserImport;

public class AddXmlFiles extends HttpServlet {

    /**
     * Largest request body the multipart parser accepts before it throws.
     */
    private final static int SIZE = 1048576;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {

        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
        try {
            MultipartParser mp = new MultipartParser(request, SIZE);

            Part part;
            while ((part = mp.readNextPart()) != null) {
                String name = part.getName();
                // Any field name containing "item" qualifies; parts that are not files, or that
                // carry no file name, are ignored.
                if (name.indexOf("item") != -1) {
                    if (part.isFile()) {
                        FilePart filePart = (FilePart) part;
                        String fileName = filePart.getFileName();
                        if (fileName != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            filePart.writeTo(baos);
                            // One in-memory stream over the whole upload is built for each file
                            // and handed either to the chosen importer or to the XML conversion.
                            ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());

                            
                            // The check is case-sensitive, so "STAFF.CSV" goes down the XML path
                            // and, since it matches no XML name, ends in the "XML file not
                            // recognized" exception.
                            if (fileName.endsWith(".csv")) {
                                
                                if (fileName.equals("hierarchy.csv")) {
                                    HierarchyImport hi = new HierarchyImport();
                                    hi.importPublications(is);
                                } else if (fileName.equals("uoas.csv")) {
                                    UOASImport hi = new UOASImport();
                                    hi.importPublications(is);
                                } else if (fileName.equals("research.csv")) {
                                    ResearchImport hi = new ResearchImport();
                                    hi.importPublications(is);
                                } else if (fileName.equals("staff.csv")) {
                                    StaffImport hi = new StaffImport();
                                    hi.importPublications(is);
                                } else if (fileName.equals("users.csv")) {
                                    UserImport hi = new UserImport();
                                    hi.importPublications(is);
                                } else {
                                    // Throwing here stops the loop. Files earlier in the same
                                    // upload have already been imported, later ones are never
                                    // read, and the client gets a ServletException instead of the
                                    // success page.
                                    throw new Exception("CSV file not recognized");
                                }
                            } else {
                                // Conversion runs before the name is checked, so an unknown file
                                // is converted first and only then rejected.
                                ByteArrayInputStream bais = new ImportFiles().getCSVFromXML(fileName, is);

                                if (fileName.equals("rae-orghierarchy-live.xml")) {
                                    HierarchyImport hi = new HierarchyImport();
                                    hi.importPublications(bais);
                                } else if (fileName.equals("rae-uoas-live.xml")) {
                                    UOASImport hi = new UOASImport();
                                    hi.importPublications(bais);
                                } else if (fileName.equals("rae-researchgroups-live.xml")) {
                                    ResearchImport hi = new ResearchImport();
                                    hi.importPublications(bais);
                                } else if (fileName.equals("rae-staff-live.xml")) {
                                    StaffImport hi = new StaffImport();
                                    hi.importPublications(bais);
                                } else if (fileName.equals("rae-users-live.xml")) {
                                    UserImport hi = new UserImport();
                                    hi.importPublications(bais);
                                } else {
                                    throw new Exception("XML file not recognized");
                                }
                            }
                        }
                    }
                }
            }
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/import_files_success.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
