/*
 * Downloads one issue's files on a background thread and reports progress through local
 * broadcasts. The constructor resolves and creates the issue folder. onPreExecute starts a
 * separate task that fetches two catalog thumbnails. doInBackground reuses or downloads an
 * encrypted issue.xml, decrypts it and SAX-parses it, and the handler's endDocument hands the
 * files not yet on disk to readAsYouDownload. That method fetches them in order and sets
 * downloadStatus to FINISHED only when it has walked every pending file; onPostExecute reads that
 * status to mark the content downloaded, then notifies the download service interface.
 */
package com.obrolix.magazinecentral.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.activities.MyApplication;
import com.obrolix.magazinecentral.beans.Content;
import com.obrolix.magazinecentral.beans.GlobalContent;
import com.obrolix.magazinecentral.constants.Constants;
import com.obrolix.magazinecentral.interfaces.ConnectivityListener;
import com.obrolix.magazinecentral.interfaces.DownloadServiceInterface;
import com.obrolix.magazinecentral.util.MCSharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A raw AsyncTask whose result is the content id; it also executes itself when a connectivity
 * callback reports the network is back.
 */
public class DownloadTask extends AsyncTask implements ConnectivityListener {

    public static final String TAG = "DownloadTask";
    private Content content = null;
    private DownloadServiceInterface downloadServiceInterface;
    /**
     * Replaced in the constructor by the content's own type; its ordinal is sent as the dtype
     * query parameter of the package request.
     */
    private Constants.DOWNLOAD_TYPE downloadType = Constants.DOWNLOAD_TYPE.READ_AS_YOU_DOWNLOAD;
    /**
     * Null until readAsYouDownload reaches its finishing condition; onPostExecute compares it with
     * FINISHED to decide the content state.
     */
    public Constants.DOWNLOAD_STATUS downloadStatus = null;
    /**
     * After construction this holds the global base path with the content id appended, and every
     * downloaded file is placed relative to it.
     */
    private String issueFolderPath = null;
    private MCSharedPreferences sharedPreferences;
    /**
     * Chunk size for resource streaming and for downloadFile reads.
     */
    final int BUFFER_SIZE = 1024;
    private Context mContext;

    private long downloaded = 0;
    /**
     * Set only after a fresh issue.xml was written, so a parse failure of that copy does not
     * trigger another download and recursion stops after one retry.
     */
    private boolean issueXmlDownloaded = false;


    /**
     * Has global side effects: it records this content as the current download and may fill
     * GlobalContent.issueFolderPath from preferences.
     */
    public DownloadTask(MCSharedPreferences sharedPreferences, DownloadServiceInterface downloadServiceInterface, Content content) {
        mContext = MyApplication.getAppContext();
        this.sharedPreferences = sharedPreferences;
        this.downloadServiceInterface = downloadServiceInterface;
        this.content = content;
        this.downloadType = this.content.getDownloadType();
        this.issueFolderPath = GlobalContent.issueFolderPath;

        // An empty global base path is filled from the stored preference and cached globally, so
        // later tasks skip the lookup.
        if (this.issueFolderPath.isEmpty()) {
            this.issueFolderPath = this.sharedPreferences.getString("issueFolderPath");
            GlobalContent.issueFolderPath = this.issueFolderPath;
        }

        // The id is appended with no separator, so a base of ".../Issues/" and id 42 give
        // ".../Issues/42"; the stored base has to end with a separator for the folder to land
        // inside it.
        this.issueFolderPath = GlobalContent.issueFolderPath + content.getId();
        GlobalContent.currentDownloadingIssue = this.content;

        File file = new File(this.issueFolderPath);
        if (!file.exists()) {
            // mkdir creates only the last level, so the base folder must already exist or the
            // folder is not made.
            file.mkdir();
        }

    }

    public Content getContent() {
        return content;
    }


    /**
     * Thumbnails go to THREAD_POOL_EXECUTOR so they run beside the main download however this task
     * itself was executed.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new DownloadMagazineThumbs().executeOnExecutor(THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The returned id reaches onPostExecute, which does not use it.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        initiateReadAsYouDownload();
        return content.getId();
    }

    /**
     * Uses the outer task's content and downloadFile, so both thumbnails belong to the issue being
     * downloaded.
     */
    public class DownloadMagazineThumbs extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            downloadThumbImages();
            return null;
        }

        public void downloadThumbImages() {

            // The files directory comes from the global context, so without one no thumbnail is
            // fetched.
            if (GlobalContent.context == null) {
                return;
            }
            try {
                // The 200 and 370 sizes are checked separately, so only the missing one is
                // requested; files go to the Catalog subfolder, which must already exist.
                String thumbFileName = String.format("%s/Catalog/%s_200.jpeg",
                        GlobalContent.context.getFilesDir(), content.getId());
                File fileTemp = new File(thumbFileName);
                if (!fileTemp.exists()) {
                    String wsThumbUrl = String.format("%s?pid=%s&tid=%s_200&tp=i",
                            "https://www.downloads.example/Distributionv3/Handlers/Downloadv3.ashx", content.getPublisherId(),
                            content.getId());
                    downloadFile(wsThumbUrl, thumbFileName);
                }

                thumbFileName = String.format("%s/Catalog/%s_370.jpeg",
                        GlobalContent.context.getFilesDir(), content.getId());
                fileTemp = new File(thumbFileName);
                if (!fileTemp.exists()) {
                    String wsThumbUrl = String.format("%s?pid=%s&tid=%s_370&tp=i",
                            "https://www.downloads.example/Distributionv3/Handlers/Downloadv3.ashx", content.getPublisherId(),
                            content.getId());
                    downloadFile(wsThumbUrl, thumbFileName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
    }

    /**
     * An AsyncTask runs only once, so a second availability callback makes execute throw
     * IllegalStateException, which is caught and printed here.
     */
    @Override
    public void networkStateChanged(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            try {
                executeOnExecutor(THREAD_POOL_EXECUTOR, (Object[]) null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If issue.xml cannot be downloaded nothing is parsed, readAsYouDownload never runs,
     * downloadStatus stays unset and the content is not marked downloaded.
     */
    public void initiateReadAsYouDownload() {
        content.setContentState(Constants.ContentState.ContentStateDownloading);
        String xmlPath = this.issueFolderPath.concat("/issue.xml");
        File xmlFile = new File(xmlPath);
        if (xmlFile.exists()) {
            parseIssueXml(xmlPath);
        } else {
            if (downloadIssueXmlFile()) {
                parseIssueXml(xmlPath);
            }
        }
    }

    /**
     * Requests Content/publisher/id/issue.xml on the content's web host and accepts only status
     * 200. The body is encrypted before it is written, so the stored copy can be read only through
     * decrypt in parseIssueXml. Returns false for any other status or any exception.
     */
    public boolean downloadIssueXmlFile() {
        try {
            String wsIssueXmlUrl = String.format("https://%s/Content/%s/%s/%s",
                    content.getWebUrl(), content.getPublisherId(), content.getId(), "issue.xml");

            URL wsIssueXml = new URL(wsIssueXmlUrl);
            HttpURLConnection connection = (HttpURLConnection) wsIssueXml.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                // The available() value is only an initial capacity; the stream grows as the loop
                // writes into it.
                ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
                byte[] buffer = new byte[8 * 1024];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }

                try {
                    // Must be the same bytes as the key in parseIssueXml, otherwise stored issue
                    // files fail to decrypt and are deleted.
                    String ClearKey = "AES_KEY_16_BYTES"; // 16 bytes = 128-bit AES key
                    byte[] raw = ClearKey.getBytes();
                    byte[] clear = out.toByteArray();
                    byte[] encrypted = encrypt(raw, clear);
                    File file = new File(issueFolderPath + "/issue.xml");
                    FileOutputStream fileOut = new FileOutputStream(file);
                    BufferedOutputStream bosIssue = new BufferedOutputStream(fileOut);
                    bosIssue.write(encrypted);
                    bosIssue.flush();
                    bosIssue.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The rethrow reaches the outer catch, so the method returns false and
                    // issueXmlDownloaded stays false.
                    throw ex;
                }
                if (in != null) {
                    in.close();
                }
                issueXmlDownloaded = true;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The "AES" transformation uses the provider's default mode and padding, so decrypt must use
     * the same string to reverse it.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * A wrong key or damaged data makes doFinal throw; parseIssueXml catches that and deletes the
     * file.
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;

    }

    /**
     * Canonical paths resolve ".." and links before comparing. A name such as "../other/x.jpg"
     * resolves outside and gives false. The added separator also rejects the folder itself and a
     * sibling like ".../42abc" when the base is ".../42". Null names and path errors give false.
     */
    private boolean isInsideIssueFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(issueFolderPath).getCanonicalPath();
            String target = new File(issueFolderPath + "/" + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads and decrypts the whole file into memory, then parses it; downloading of the issue's
     * files happens inside the parse call through the handler's endDocument.
     */
    public void parseIssueXml(String issueXmlPath) {
        File issueFile = new File(issueXmlPath);
        byte[] raw = null;
        try {
            FileInputStream fis = new FileInputStream(issueFile);
            // For a local file available() gives its remaining length, so the buffer holds the
            // whole encrypted file in one read.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String ClearKey = "AES_KEY_16_BYTES"; // 16 bytes = 128-bit AES key
            raw = ClearKey.getBytes();
            byte[] clear = decrypt(raw, buffer);
            raw = clear;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            // A decryption failure deletes the file and clears raw, so the parse below fails with
            // a NullPointerException and lands in the final catch; the next run finds no file and
            // downloads it again.
            ex.printStackTrace();

            issueFile.delete();
            raw = null;
        }
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Namespace awareness makes the reader fill localName, which the handler compares; without
        // it localName can be empty and nothing would match.
        parserFactory.setNamespaceAware(true);
        SAXParser parser;
        try {
            parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // external entities resolve to empty content
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The handler collects file names while parsing and starts readAsYouDownload from
            // endDocument, so xmlReader.parse returns only after the downloads end.
            IssueXMLParserHandler xmlParserHandler = new IssueXMLParserHandler();
            xmlReader.setContentHandler(xmlParserHandler);
            InputSource inputSource = new InputSource(new ByteArrayInputStream(raw));
            xmlReader.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
            issueFile.delete();
            // a stored issue file that does not parse is downloaded again; a downloaded one ends the download unfinished
            if (!issueXmlDownloaded) {
                initiateReadAsYouDownload();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * currentElementName remembers whether the last unrelated start tag was "contents"; end tags
     * never reset it.
     */
    public class IssueXMLParserHandler extends DefaultHandler {
        ArrayList<String> downloadableFileNames = new ArrayList<String>();
        ArrayList<String> resourceFileNames = new ArrayList<String>();
        ArrayList<String> tocNames = new ArrayList<String>();
        String currentElementName = "";

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String
                qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Each page yields its thumbnail and then its full image, e.g. name "p1" and type
            // "jpg" give "p1_t.jpg" then "p1.jpg", and that order is the download order.
            if (localName.equalsIgnoreCase("page")) {
                String fileName = attributes.getValue("name");
                String fileType = attributes.getValue("type");
                downloadableFileNames.add(fileName + "_t." + fileType);
                downloadableFileNames.add(fileName + "." + fileType);
            } else if (localName.equalsIgnoreCase("item") && currentElementName.equalsIgnoreCase("contents")) {
                String pageName = attributes.getValue("pageName");
                tocNames.add(pageName);
            } else if (localName.equalsIgnoreCase("item")) {
                int index = attributes.getIndex("source");
                if (index != -1) {
                    String videoSource = attributes.getValue("vSource");
                    if (videoSource == null || videoSource.isEmpty()) {
                        String filePathToDownload = String.format(issueFolderPath + "/%s", attributes.getValue("source"));
                        File fileTemp = new File(filePathToDownload);
                        if (!fileTemp.exists()) {
                            downloadableFileNames.add(attributes.getValue("source"));
                            resourceFileNames.add(attributes.getValue("source"));
                        }
                    }
                }
            } else if (localName.equals("contents")) {
                currentElementName = localName;
            } else {
                currentElementName = "";
            }
        }

        /**
         * Keeps only names with no file on disk; e.g. 10 listed and 4 present give a total of 10
         * and a pending count of 6, letting progress count the present files as done.
         */
        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            //call the read as you download to download the files
            ArrayList<String> pendingDownloadableFileNames = new ArrayList<String>();
            for (String downloadableFileName : downloadableFileNames) {
                File fileDetails = new File(issueFolderPath + "/" + downloadableFileName);
                if (!fileDetails.exists()) {
                    pendingDownloadableFileNames.add(downloadableFileName);
                }
            }

            int totalFileCount = downloadableFileNames.size();
            int pendingFileCount = pendingDownloadableFileNames.size();
            // Both counts are taken before the list is cleared.
            downloadableFileNames.clear();
            readAsYouDownload(pendingDownloadableFileNames, resourceFileNames,
                    totalFileCount, pendingFileCount, tocNames);
        }


        /**
         * DefaultHandler.error does nothing, so recoverable errors are only printed and parsing
         * continues.
         */
        @Override
        public void error(SAXParseException e) throws SAXException {
            super.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks for the package size first, broadcasts the total, then fetches each pending name and
     * broadcasts cumulative progress after each one. A cancel, a rethrown I/O error or a non-200
     * page ends the loop early, leaving downloadIndex below pendingFileCount, so downloadStatus is
     * not set to FINISHED.
     */
    public void readAsYouDownload(final ArrayList<String> downloadableFileNames,
                                  final ArrayList<String> resourceFileNames,
                                  final int totalFileCount,
                                  int pendingFileCount, ArrayList<String>
                                          tocList) {

        int downloadStartFileIndex = 0;
        int downloadIndex = 0;
        try {

            String wsPageUrl = null;
            // isResumed is 0 only when nothing is on disk yet; with 10 total and 6 pending it is
            // 1.
            if (totalFileCount == pendingFileCount) {
                wsPageUrl = String.format("https://www.downloads.example/Distributionv3/Handlers/Downloadv3.ashx?uid=%s&pid=%s&tid=%s&tp=z&type=%d&dtype=%d&isResumed=%d",
                        "YOUR_UID_HERE", content.getPublisherId(), content.getId(), mContext.getResources().getInteger(R.integer.app_type), downloadType.ordinal(), 0);
            } else {
                wsPageUrl = String.format("https://www.downloads.example/Distributionv3/Handlers/Downloadv3.ashx?uid=%s&pid=%s&tid=%s&tp=z&type=%d&dtype=%d&isResumed=%d",
                        "YOUR_UID_HERE", content.getPublisherId(), content.getId(), mContext.getResources().getInteger(R.integer.app_type), downloadType.ordinal(), 1);

            }

            // HEAD request for the total size of the issue package
            URL wsIssueUrl = new URL(wsPageUrl);
            HttpURLConnection connection = (HttpURLConnection) wsIssueUrl.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            int fileLength = connection.getContentLength();
            // size in MB that each file adds to the progress
            float divider = (float) fileLength / 1048576 / totalFileCount;
            connection.disconnect();
            // The total in MB is broadcast once, before any file, regardless of isDownloadRunning;
            // only the per-file broadcasts below depend on that flag.
            Intent broadcastIntent = new Intent("com.obrolix.DownloadProgressReceive");
            broadcastIntent.putExtra("contentId", content.getId());
            final float totalFilesSize = fileLength / (1024f * 1024f);
            broadcastIntent.putExtra("total", totalFilesSize);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    broadcastIntent);

            Iterator<String> fileNameIterator = downloadableFileNames.iterator();

            while (fileNameIterator.hasNext()) {
                File destinationFile = null;
                String downloadableFileName = fileNameIterator.next();

                // Cancellation is checked between files, so a file already in progress is
                // completed first.
                if (isCancelled()) {
                    //break from the loop and cancel the execution
                    break;
                } else if (!isInsideIssueFolder(downloadableFileName)) {
                    Log.e(TAG, "Skipping file outside the issue folder : " + downloadableFileName);
                } else {

                    // Resource files take a path that resumes through a Range header; pages and
                    // thumbnails go through downloadFile.
                    if (resourceFileNames.contains(downloadableFileName)) {
                        FileOutputStream fos = null;
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        try {
                            // resources go to a temporary file in external storage and are then moved into the issue folder
                            String absoluteFileName = issueFolderPath + "/" + downloadableFileName;
                            // Existing bytes in the temporary file set the resume offset: 4096
                            // bytes present send "bytes=4096-" and the reply is appended.
                            String tempFileName = Environment.getExternalStorageDirectory()
                                    + "/" + downloadableFileName;
                            destinationFile = new File(tempFileName);
                            URL url = null;
                            long existingFileSize = 0;
                            if (destinationFile.exists()) {
                                existingFileSize = destinationFile.length();
                            }
                            String downloadUrl = String.format("https://%s/Content/%s/%s/%s",
                                    content.getWebUrl(), content.getPublisherId(), content.getId(), downloadableFileName);
                            url = new URL(downloadUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestProperty("Range", "bytes=" + existingFileSize + "-");
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            bis = new BufferedInputStream(connection.getInputStream());
                            if (existingFileSize == 0) {
                                fos = new FileOutputStream(destinationFile);
                            } else {
                                fos = new FileOutputStream(destinationFile, true);
                            }
                            bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                            byte[] data = new byte[BUFFER_SIZE];
                            int sizeRead;
                            while ((sizeRead = bis.read(data, 0, BUFFER_SIZE)) >= 0) {
                                bos.write(data, 0, sizeRead);
                            }
                            bos.close();
                            File sourceFile = new File(tempFileName);
                            // renameTo returns false when the move fails, and the copy below then
                            // writes the file into the issue folder.
                            if (!sourceFile.renameTo(new File(absoluteFileName))) {
                                // the issue folder is on another storage volume: copy the file over
                                try (FileInputStream tempIn = new FileInputStream(sourceFile);
                                     FileOutputStream issueOut = new FileOutputStream(absoluteFileName)) {
                                    while ((sizeRead = tempIn.read(data)) >= 0) {
                                        issueOut.write(data, 0, sizeRead);
                                    }
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            Log.e(TAG, "SocketTimeoutException Occured : " + e.toString());
                            e.printStackTrace();
                            throw e;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            throw ex;
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        } finally {
                            if (bos != null) {
                                bos.flush();
                                bos.close();
                            }
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }

                            // The temporary file is removed after every attempt, whether the move
                            // succeeded or not.
                            if (destinationFile != null && destinationFile.exists()) {
                                destinationFile.delete();
                            }
                        }
                    } else {
                        // downloadFile leaves an existing target untouched and throws for a
                        // non-200 reply, which ends the loop through the outer catch.
                        String baseResourceUrl = String.format("https://%s/Content/%s/%s/%s",
                                content.getWebUrl(), content.getPublisherId(), content.getId(), downloadableFileName);
                        downloadFile(baseResourceUrl, issueFolderPath + "/" + downloadableFileName);
                        // Any name containing "_t" counts as a thumbnail. For a full page such as
                        // "p3.jpg", "p3_toc.jpg" is also fetched when "p3" is a table-of-contents
                        // entry; a name without a dot makes fileNamesplit[1] throw and ends the
                        // loop.
                        if (!downloadableFileName.contains("_t")) {
                            String fileNamesplit[] = downloadableFileName.split("\\.");
                            String fileName = fileNamesplit[0];
                            if (tocList.contains(fileName)
                                    && isInsideIssueFolder(fileName + "_toc." + fileNamesplit[1])) {
                                String tocPageUrl = String.format("https://%s/Content/%s/%s/%s",
                                        content.getWebUrl(), content.getPublisherId(), content.getId(), fileName + "_toc." + fileNamesplit[1]);
                                downloadFile(tocPageUrl, issueFolderPath + "/" + fileName + "_toc." + fileNamesplit[1]);
                            }
                        }
                    }

                }
                // Progress in MB counts files already on disk plus files processed: with 10 total,
                // 6 pending and 2 processed at 0.5 MB each, it is (10 - 6 + 2) × 0.5 = 3.0.
                ++downloadIndex;
                // The catch blocks reset downloadIndex to this value, which equals the number of
                // files fully processed.
                downloadStartFileIndex = downloadIndex;
                broadcastIntent.putExtra("downloaded", (totalFileCount - pendingFileCount + downloadIndex) * divider);
                broadcastIntent.putExtra("fileName", downloadableFileName);
                if (GlobalContent.isDownloadRunning) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            broadcastIntent);
                }
            }


        } catch (IOException e) {
            downloadIndex = downloadStartFileIndex;
            e.printStackTrace();
        } catch (Exception ex) {
            downloadIndex = downloadStartFileIndex;
            ex.printStackTrace();
        } finally {
            // FINISHED is set only when every pending file was walked; with no pending files the
            // loop is skipped and 0 equals 0, so a complete issue is marked finished at once.
            if (pendingFileCount == downloadIndex) {
                downloadStatus = Constants.DOWNLOAD_STATUS.FINISHED;
            }
        }
    }

    /**
     * AsyncTask calls this only for a task that was not cancelled, so a cancelled download never
     * reaches downloadFinished.
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (downloadStatus == Constants.DOWNLOAD_STATUS.FINISHED) {
            //the content download is successfully finished, change the content state here
            content.setContentState(Constants.ContentState.ContentStateDownloaded);
        }
        downloadServiceInterface.downloadFinished(content);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    /**
     * Buffers the whole body in memory, creates the target file only if it does not exist, and
     * writes it. A non-200 status and other I/O errors are thrown to the caller, any other
     * exception is only printed, and the parent folder must already exist.
     */
    public void downloadFile(String downloadUrl, String destinationFile) throws IOException {

        HttpURLConnection httpConnection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            URL fileUrl = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) fileUrl.openConnection();
            httpConnection.setRequestMethod("GET");
            if (httpConnection.getResponseCode() == 200) {
                in = new BufferedInputStream(httpConnection.getInputStream());
                out = new ByteArrayOutputStream(in.available());
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                byte[] clear = out.toByteArray();
                File destFileObj = new File(destinationFile);
                // The existence check comes after the body is read, so an existing file is kept
                // and the fetched bytes are dropped.
                if (!destFileObj.exists()) {
                    destFileObj.createNewFile();
                } else {
                    return;
                }
                fileOut = new FileOutputStream(destFileObj);
                fileOut.write(clear);

            } else {
                throw new IOException("HTTP " + httpConnection.getResponseCode() + " for " + downloadUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.flush();
                    fileOut.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
