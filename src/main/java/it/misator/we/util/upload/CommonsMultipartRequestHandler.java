/*
 * Parses a multipart/form-data request with commons-fileupload and a DiskFileItemFactory. Form
 * fields are collected per name into String arrays in arrival order, and file items are kept as
 * FileItem objects. Both collections are instance state filled by parseRequest and returned as
 * they are by the getters, so parseRequest must run first.
 */
package it.misator.we.util.upload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gestore delle richieste multipart/form-data su commons-fileupload: i campi del form vanno in
 * getFields() (nome -> String[]), i file caricati in getFiles() come FileItem.
 */
public class CommonsMultipartRequestHandler implements MultipartRequestHandler {

    private Map<String, String[]> fields = new HashMap<String, String[]>();
    private List<FileItem> files = new ArrayList<FileItem>();

    /**
     * A failed parse is only logged. Callers then see whatever was collected before the failure,
     * which is nothing if the upload itself fails.
     */
    public void parseRequest(HttpServletRequest request) {
        // senza encoding dichiarato i campi sono letti come UTF-8
        String encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
        try {
            List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
            for (FileItem item : items) {
                if (item.isFormField()) {
                    String[] old = fields.get(item.getFieldName());
                    // Each repeat of a name grows the array by one. A field sent as "a" then "b"
                    // gives ["a"], then a copy of length 2 holding ["a", "b"].
                    String[] values = new String[old == null ? 1 : old.length + 1];
                    if (old != null) System.arraycopy(old, 0, values, 0, old.length);
                    // Field text is decoded with the request encoding.
                    values[values.length - 1] = item.getString(encoding);
                    fields.put(item.getFieldName(), values);
                } else {
                    // File items are added without reading their content here.
                    files.add(item);
                }
            }
        } catch (FileUploadException e) {
            getLogger().error("Impossibile analizzare la richiesta multipart", e);
        } catch (UnsupportedEncodingException e) {
            getLogger().error("Encoding non supportato: " + encoding, e);
        }
    }

    public Map getFields() {
        // The live map is returned, so changes by callers affect this handler.
        return fields;
    }

    public List getFiles() {
        return files;
    }

    private static Log getLogger() {
        // The logger is looked up on each call.
        return LogFactory.getLog(CommonsMultipartRequestHandler.class.getName());
    }
}
