/*
 * Accepts a multipart upload of staff and publication files from an admin user, hands them to an
 * import tool and shows the collected messages on the school import page. It checks admin rights
 * first, then reads every part into memory, keeping the delimiter text and up to three named file
 * contents. It chooses one import path only after the whole body has been read. Tool errors are
 * gathered in one list, which becomes a single success message when nothing went wrong.
 */
package uk.ac.selvinia.admin;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.taltevik.PublicationsImportTool;
import uk.ac.taltevik.StaffAndPublicationsImportTool;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;

public class AddSchoolFiles extends AdminStaffServlet {

    /**
     * Largest request body, in bytes, that the multipart parser will accept: 1024 * 1024 =
     * 1,048,576.
     */
    private static final int SIZE = 1024 * 1024;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // The admin check runs before the body is parsed, so a refused user's upload is never
            // read.
            checkUserView(request);
            Integer userId = (Integer) (request.getSession().getAttribute("userId"));
            User user = Repository.getInstance().getUsers().find(userId);
            List errors = new ArrayList();
            MultipartParser parser = new MultipartParser(request, SIZE);
            Part part;
            ByteArrayInputStream staffandpubsstream = null;
            ByteArrayInputStream staffstream = null;
            ByteArrayInputStream pubstream = null;
            String delimiter = null;
            while ((part = parser.readNextPart()) != null) {
                String partName = part.getName();
                // Any parameter whose name contains delimiter is taken, and a later one overwrites
                // an earlier one. Because the value is used only after the loop, its position
                // relative to the files does not matter.
                if (partName.indexOf("delimiter") != -1 && part.isParam()) {
                    ParamPart paramPart = (ParamPart) part;
                    delimiter = paramPart.getStringValue();
                }
                if (part.isFile()) {
                    // it's a file part
                    FilePart filePart = (FilePart) part;
                    ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                    filePart.writeTo(chunk);
                    // Zero-byte parts are ignored, so they cannot replace content already read
                    // under the same name; a non-empty repeat of a name does replace it.
                    if (chunk.toByteArray().length > 0) {
                        ByteArrayInputStream chunkStream = new ByteArrayInputStream(chunk.toByteArray());
                        if (partName.equals("staffandpubsfile")) {
                            staffandpubsstream = chunkStream;
                        } else
                            if (partName.equals("stafffile")) {
                                staffstream = chunkStream;
                            } else
                                if (partName.equals("pubfile")) {
                                    pubstream = chunkStream;
                                }
                    }
                }
            }
            // The combined staff-and-publications file wins: when it was uploaded, any separate
            // staff or publication file is not imported at all.
            if (staffandpubsstream != null) {
                List importErrors = (new StaffAndPublicationsImportTool()).importPublications(staffandpubsstream, user, delimiter);
                if (importErrors != null && !importErrors.isEmpty()) {
                    errors.addAll(importErrors);
                }
            } else if (staffstream != null || pubstream != null) {
                // Either stream may be null here, for example when only the publication file was
                // sent, and the delimiter is null if no delimiter field arrived.
                List importErrors = (new PublicationsImportTool()).importPublications(staffstream, pubstream, delimiter, user);
                if (importErrors != null && !importErrors.isEmpty()) {
                    errors.addAll(importErrors);
                }
            } else {
                errors.add("No file suitable for import was uploaded");
            }
            // The page always receives a non-empty list, holding either the import errors or the
            // one success message.
            if (errors.isEmpty()) {
                errors.add("Files Import Succeeded");
            }
            request.setAttribute("errors", errors);
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/admin/import_schools.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
