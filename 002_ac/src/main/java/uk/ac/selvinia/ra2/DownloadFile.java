/*
 * Sends stored files to the client as attachment downloads. When itemId is given, the item's files
 * are sent: a single file as it is, several as a temporary zip archive that is deleted afterwards.
 * When only fileId is given, that one file is sent. With neither, the request fails.
 * setFileAsResponse sets the content type, the attachment header and the length, then copies the
 * file's bytes to the response.
 */
package uk.ac.selvinia.ra2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.beldelix.ZipUtils;

public class DownloadFile extends HttpServlet {

    /** Logger for this class */
    private Logger logger = Logger.getLogger(DownloadFile.class);

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException {

        try {
            // itemId is checked first, so fileId is ignored whenever a non-empty itemId is
            // present.
            if (request.getParameter("itemId") != null
                && request.getParameter("itemId").length() > 0) {
            Integer itemId = new Integer(request.getParameter("itemId"));
            Item item = Repository.getInstance().getItems().find(itemId);
            if (item == null) {
                throw new ServletException("No item has been found matching the id " + itemId);
            }

            // staffId is required only in this branch, and a staff member must exist for it before
            // anything is sent.
            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if (staffMember == null) {
                throw new ServletException("No staff member found matching id " + staffId);
            }
            request.setAttribute("staff", staffMember);

                /** Get the files for item **/
                List files = item.getFiles();
                // An item with no files is an error rather than an empty download.
                if (files.isEmpty()) {
                    throw new ServletException("No files for item " + item.getId());
                }
                else if (files.size() == 1) {
                    RAEFile raeFile = (RAEFile) files.get(0);

                    File file = new File(raeFile.getFile());
                    // Falls back to a generic download type when the file record has no mimetype.
                    String contentType = raeFile.getMimetype() != null? raeFile.getMimetype() : "application/download";
                    setFileAsResponse(response, file, contentType);
                }
                else {
                    // Builds the File array in the same order as the item's file list, for packing
                    // into one zip.
                    File[] fileArray = new File[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        fileArray[i] = new File(((RAEFile) files.get(i)).getFile());
                    }
                    // temp file prefixes need at least three characters
                    File file = File.createTempFile("item" + item.getId(), ".zip");

                    // The finally block removes the temporary zip whether or not creating or
                    // sending it succeeds.
                    try {
                        ZipUtils.createZip(fileArray, file);
                        // The download name is the temporary file's name, which createTempFile
                        // builds from the "item<id>" prefix, some generated characters and ".zip".
                        setFileAsResponse(response, file, "application/download");
                    }
                    finally {
                        file.delete();
                    }
            }
            }
            else if (request.getParameter("fileId") != null
                && request.getParameter("fileId").length() > 0) {
            // This branch needs only fileId and does no item or staff lookup.
            Integer fileId = new Integer(request.getParameter("fileId"));
            RAEFile raeFile = Repository.getInstance().getRaeFiles().find(fileId);
            if (raeFile == null) {
                throw new ServletException("No raeFile has been found matching the id " + fileId);
            }


                File file = new File(raeFile.getFile());
                String contentType = raeFile.getMimetype() != null? raeFile.getMimetype() : "application/download";
                setFileAsResponse(response, file, contentType);
            }
            else {
                // Reached when both itemId and fileId are absent or empty.
                throw new ServletException("No files selected");
            }
        }
        catch (Exception e) {
            logger.error("SelectPublications.doPost Exception " + e);
            throw new ServletException(e);
        }
    }

    /**
     * Return file as attachment
     * @param response HttpServletResponse
     * @param file File
     * @param contentType String
     * @throws IOException
     */

    private void setFileAsResponse(HttpServletResponse response, File file, String contentType) throws IOException {
        logger.info("ViewFile.setFileAsResponse " + file.getAbsolutePath());
        response.setContentType(contentType);
        // The attachment name is the file's own name on disk, wrapped in double quotes.
        response.setHeader("Content-Disposition","attachment;filename=\"" + file.getName() + "\"");

        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
        // The stream's available() count is used as the file size. It sets both the Content-Length
        // header and the size of the single read buffer.
        int filesize = bis.available();
        response.setContentLength(filesize);

        byte[] buf = new byte[filesize];
        ServletOutputStream out = response.getOutputStream();

        int bytesRead;
        // The loop writes each chunk until read returns -1 at end of file. A zero-length buffer
        // would make read return 0 forever, so an empty file takes the other branch, which writes
        // nothing.
        if (buf.length != 0) {
            while ((bytesRead = bis.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, bytesRead);
            }
        }
        else {
            out.write(buf, 0, 0);
        }
        }
        finally {
            // Closing the buffered stream also closes the underlying FileInputStream.
            bis.close();
        }
    }
}
