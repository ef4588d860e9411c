package eu.nortetor.library;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 */
public class UnzipUtility {
    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified by
     * destDirectory
     *
     * @param zipFilePath
     * @param destDirectory
     * @return true when extraction succeeded
     */
    public static boolean unzip(String zipFilePath, String destDirectory) {
        boolean result = false;
        // The trailing "/" is added to the destination before zip4j extracts into it.
        destDirectory += "/";
        try{
            ZipFile zipFile = new ZipFile(zipFilePath);
            zipFile.extractAll(destDirectory);
            result = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }

        return result;
    }
}
