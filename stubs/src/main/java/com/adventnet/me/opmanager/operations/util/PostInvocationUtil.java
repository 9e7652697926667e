// Stand-in for the host framework's post-invocation (upgrade) file utility: copies and deletes folders.
package com.adventnet.me.opmanager.operations.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class PostInvocationUtil {

    private static final Logger logger = Logger.getLogger(PostInvocationUtil.class.getName());
    private static PostInvocationUtil instance = null;

    public static synchronized PostInvocationUtil getInstance() {
        if (instance == null) {
            instance = new PostInvocationUtil();
        }
        return instance;
    }

    protected PostInvocationUtil() {
    }

    /**
     * Copies the contents of the source folder into the destination folder, creating it; files
     * already there with the same names are overwritten.
     */
    public void copyDirectory(String sourceDir, String destDir) throws IOException {
        FileUtils.copyDirectory(new File(sourceDir), new File(destDir));
    }

    /**
     * Deletes the folder and all it holds. A missing folder is nothing to do; returns whether the
     * folder is gone afterwards.
     */
    public boolean deleteDirectory(String dir) {
        File file = new File(dir);
        try {
            FileUtils.deleteDirectory(file);
        } catch (IOException | IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not delete " + dir, e);
        }
        return !file.exists();
    }
}
