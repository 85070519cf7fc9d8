// Stand-in for the Google Drive v3 client (com.google.api.services.drive.Drive); no Drive server
// can be had here. It keeps "My Drive" in a folder on this machine: the system property
// "drive.standin.dir", else <java.io.tmpdir>/drive-standin. Each file is <id>.meta (its metadata
// as properties) and <id>.data (its content). files().create, list (queries of the form
// "mimeType='..' and trashed=false and '<id>' in parents" and name='..') and update work on that
// folder for real.
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class Drive {
    private final java.io.File root;

    Drive() {
        root = storageDir();
    }

    /** The folder on this machine that holds the stand-in's files. */
    public static java.io.File storageDir() {
        // This method and dataFile exist only in this stub; the real client gives no local path
        // for a file's content.
        String dir = System.getProperty("drive.standin.dir");
        if (dir == null || dir.isEmpty())
            dir = new java.io.File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath();
        java.io.File f = new java.io.File(dir);
        f.mkdirs();
        return f;
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {
        /**
         * Transport, JSON factory and initializer are all ignored, so no request is sent or
         * authorized, unlike the real builder.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        /**
         * The name is dropped, while the real client puts it in the User-Agent of its requests.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive();
        }
    }

    // ---- the local store ----

    private java.io.File metaFile(String id) {
        return new java.io.File(root, id + ".meta");
    }

    public java.io.File dataFile(String id) {
        return new java.io.File(root, id + ".data");
    }

    private File read(String id) throws IOException {
        java.io.File mf = metaFile(id);
        if (!mf.isFile()) throw new IOException("File not found: " + id);
        Properties p = new Properties();
        InputStream in = new FileInputStream(mf);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        File file = new File().setId(id).setName(p.getProperty("name"))
                .setMimeType(p.getProperty("mimeType"))
                .setTrashed(Boolean.valueOf(p.getProperty("trashed", "false")));
        String parents = p.getProperty("parents", "");
        file.setParents(parents.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(parents.split(","))));
        return file;
    }

    private void write(File file) throws IOException {
        Properties p = new Properties();
        if (file.getName() != null) p.setProperty("name", file.getName());
        if (file.getMimeType() != null) p.setProperty("mimeType", file.getMimeType());
        p.setProperty("trashed", String.valueOf(Boolean.TRUE.equals(file.getTrashed())));
        StringBuilder parents = new StringBuilder();
        if (file.getParents() != null) {
            for (String s : file.getParents()) {
                if (parents.length() > 0) parents.append(',');
                parents.append(s);
            }
        }
        p.setProperty("parents", parents.toString());
        OutputStream out = new FileOutputStream(metaFile(file.getId()));
        try {
            p.store(out, "drive stand-in");
        } finally {
            out.close();
        }
    }

    private void writeContent(String id, AbstractInputStreamContent content) throws IOException {
        OutputStream out = new FileOutputStream(dataFile(id));
        try {
            content.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) return s.substring(1, s.length() - 1);
        return s;
    }

    private boolean matches(File file, String q) throws IOException {
        if (q == null || q.trim().isEmpty()) return true;
        for (String clause : q.split(" and ")) {
            clause = clause.trim();
            if (clause.startsWith("mimeType=")) {
                if (!unquote(clause.substring(9)).equals(file.getMimeType())) return false;
            } else if (clause.startsWith("name=")) {
                if (!unquote(clause.substring(5)).equals(file.getName())) return false;
            } else if (clause.startsWith("trashed=")) {
                if (Boolean.parseBoolean(clause.substring(8).trim()) != Boolean.TRUE.equals(file.getTrashed()))
                    return false;
            } else if (clause.endsWith(" in parents")) {
                String parent = unquote(clause.substring(0, clause.length() - " in parents".length()));
                if (file.getParents() == null || !file.getParents().contains(parent)) return false;
            } else {
                // Any other clause fails the whole list call, though the real service accepts its
                // full query language.
                throw new IOException("Query not supported by the Drive stand-in: " + clause);
            }
        }
        return true;
    }

    public class Files {

        public Create create(File content) {
            return new Create(content);
        }

        public List list() {
            return new List();
        }

        public Update update(String fileId, File content, AbstractInputStreamContent mediaContent) {
            return new Update(fileId, content, mediaContent);
        }

        public class Create {
            private final File content;

            Create(File content) {
                this.content = content;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString().replace("-", "");
                File file = new File().setId(id).setName(content.getName())
                        .setMimeType(content.getMimeType()).setTrashed(false)
                        .setParents(new ArrayList<String>(content.getParents() != null ? content.getParents()
                                : java.util.Collections.singletonList("root")));
                write(file);
                new FileOutputStream(dataFile(id)).close();
                return file;
            }
        }

        public class List {
            private String q;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            /**
             * The spaces are ignored and every stored file is searched, while the real client
             * limits the search to the spaces given.
             */
            public List setSpaces(String spaces) {
                return this;
            }

            /**
             * All matches come back in one FileList, ordered by id and with no page token, while
             * the real service returns results in pages.
             */
            public FileList execute() throws IOException {
                java.util.List<File> found = new ArrayList<File>();
                java.io.File[] metas = root.listFiles();
                if (metas != null) {
                    Arrays.sort(metas);
                    for (java.io.File mf : metas) {
                        if (!mf.getName().endsWith(".meta")) continue;
                        File file = read(mf.getName().substring(0, mf.getName().length() - 5));
                        if (matches(file, q)) found.add(file);
                    }
                }
                return new FileList().setFiles(found);
            }
        }

        public class Update {
            private final String fileId;
            private final File content;
            private final AbstractInputStreamContent media;

            Update(String fileId, File content, AbstractInputStreamContent media) {
                this.fileId = fileId;
                this.content = content;
                this.media = media;
            }

            public File execute() throws IOException {
                File file = read(fileId);
                if (content != null) {
                    if (content.getName() != null) file.setName(content.getName());
                    if (content.getMimeType() != null) file.setMimeType(content.getMimeType());
                    if (content.getTrashed() != null) file.setTrashed(content.getTrashed());
                }
                write(file);
                if (media != null) writeContent(fileId, media);
                return file;
            }
        }
    }
}
