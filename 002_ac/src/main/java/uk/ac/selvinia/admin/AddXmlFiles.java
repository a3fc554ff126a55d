/*
 * Reads a multipart form from an admin user in which an import-type field chooses which of five
 * kinds of record the uploaded files hold. Each file part is buffered in memory. A name ending in
 * .csv goes straight to the matching importer, and any other file is first turned into CSV by an
 * XSL stylesheet for that type. Messages from all importers accumulate in one list shown on the
 * import-files page, or a success message is shown when the list stays empty.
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

import uk.ac.taltevik.HierarchyImport;
import uk.ac.taltevik.ImportFiles;
import uk.ac.taltevik.ResearchImport;
import uk.ac.taltevik.StaffImport;
import uk.ac.taltevik.UOASImport;
import uk.ac.taltevik.UserImport;

/**
 * This servlet class passes an uploaded xml or csv file to the import tool
 * matching the selected import type.
 *
 */
public class AddXmlFiles extends AdminStaffServlet {
    /**
     * Request size limit passed to the multipart parser: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int SIZE = 1024 * 1024;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            checkUserView(request);
            MultipartParser parser = new MultipartParser(request, SIZE);

            Part part;
            // Type flags are set while parts stream past and are never cleared, so each one
            // applies to every file part that follows it.
            boolean isDepartmentImportFile = false;
            boolean isStaffImportFile = false;
            boolean isUoaImportFile = false;
            boolean isResearchGroupImportFile = false;
            boolean isUserImportFile = false;
            List errors = new ArrayList();
            while ((part = parser.readNextPart()) != null) {
                // look for the importtype setting
                String partName = part.getName();
                // Matching is by substring, so a field named importtype2 also counts. Parts are
                // read in body order, so the import type must be sent before the file. A file that
                // arrives first finds no flag set and gets a not recognized message.
                if (partName.indexOf("importtype") != -1 && part.isParam()) {
                    ParamPart paramPart = (ParamPart) part;
                    String importType = paramPart.getStringValue();
                    // Unknown type values set no flag. If several types are sent, several flags
                    // can be true and the first true one in the chains below wins; for example,
                    // sending Users and Departments imports as Departments.
                    if (importType.equals("Departments")) {
                        isDepartmentImportFile = true;
                    } else if (importType.equals("Units of Assessment")) {
                        isUoaImportFile = true;
                    } else if (importType.equals("Research Groups")) {
                        isResearchGroupImportFile = true;
                    } else if (importType.equals("Users")) {
                        isUserImportFile = true;
                    } else if (importType.equals("Staff")) {
                        isStaffImportFile = true;
                    }
                }
                // Only file fields whose name contains item are imported, and each one is imported
                // as soon as it is read, so one request can process several files.
                if (partName.indexOf("item") != -1 && part.isFile()) {
                    FilePart filePart = (FilePart) part;
					String filename = filePart.getFileName();
					if(filename != null) {
						ByteArrayOutputStream chunk = new ByteArrayOutputStream();
						filePart.writeTo(chunk);
						// Get a Java stream from the file
						ByteArrayInputStream chunkStream = new ByteArrayInputStream(chunk.toByteArray());
                    // check whether it is a CSV or an XML import
						if (filename.endsWith(".csv")) {
                            // These checks run Staff before Users, the reverse of the order in
                            // which the flags are set above; this matters only when both flags are
                            // true.
                            if (isDepartmentImportFile) {
                                errors.addAll(new HierarchyImport().importPublications(chunkStream));
                            } else if (isUoaImportFile) {
                                errors.addAll(new UOASImport().importPublications(chunkStream));
                            } else if (isResearchGroupImportFile) {
                                errors.addAll(new ResearchImport().importPublications(chunkStream));
                            } else if (isStaffImportFile) {
                                errors.addAll(new StaffImport().importPublications(chunkStream));
                            } else if (isUserImportFile) {
                                errors.addAll(new UserImport().importPublications(chunkStream));
                            } else {
                                errors.add("CSV file not recognized");
                            }
                        } else {
                            if (isDepartmentImportFile) {
                                // Each XML upload is converted with the stylesheet named for its
                                // type, and the resulting CSV stream then goes to the same
                                // importer as a direct CSV upload.
                                ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(chunkStream, "hierarchy.xsl");
                                errors.addAll(new HierarchyImport().importPublications(csv));
                            } else if (isUoaImportFile) {
                                ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(chunkStream, "uoas.xsl");
                                errors.addAll(new UOASImport().importPublications(csv));
                            } else if (isResearchGroupImportFile) {
                                ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(chunkStream, "research.xsl");
                                errors.addAll(new ResearchImport().importPublications(csv));
                            } else if (isStaffImportFile) {
                                ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(chunkStream, "staff.xsl");
                                errors.addAll(new StaffImport().importPublications(csv));
                            } else if (isUserImportFile) {
                                ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(chunkStream, "users.xsl");
                                errors.addAll(new UserImport().importPublications(csv));
                            } else {
                                errors.add("XML file not recognized");
                            }
                        }
                    }
                }
            }
            if (errors.isEmpty()) {
                errors.add("File Import Succeeded");
            }
            request.setAttribute("errors", errors);
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/admin/import_files.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
