/*
 * Downloads, for every bug id listed in a set of CSV files, two HTML pages from an issue tracker,
 * the bug form and its activity history, and saves each page as a file in one output directory.
 * performSetup copies the CSV list, both URL prefixes and the directory from the parameter map
 * into fields, and performImport reads the ids through loadBugIdsFromCsv and fetches each pair of
 * pages with Jsoup. Ids whose files already exist are skipped, so a run that stops part way can be
 * started again and fetches only what is missing. main builds the parameters for one local dataset
 * and starts the import.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ExtractBugsHtmlImport extends Importer {

    /**
     * CSV files read in list order; the ids from all of them are merged into one list, duplicates
     * included.
     */
    private List<File> csvs;
    /**
     * URL prefixes that a bug id is appended to directly, e.g. prefix + "1234".
     */
    private String url1;
    private String url2;
    /**
     * Output path prefix; file names are concatenated straight onto it, so it must end with a
     * separator.
     */
    private String directory;
    
    @Override
    public void performSetup() throws Exception {
        
        // The "csvs" entry must be a List of File; the generic cast is unchecked, so wrong element
        // types only fail later when the loop reads them.
        this.csvs = (List<File>) this.parameters.get("csvs");
        this.url1 = (String) parameters.get("urlBug");
        this.url2 = (String) parameters.get("urlHistory");
        this.directory = (String) parameters.get("directory");
    }
    
    public static void main(String[] args) {

        String url1 = "http://argouml.tigris.org/issues/show_bug.cgi?id="; // without ID
        String url2 = "http://argouml.tigris.org/issues/show_activity.cgi?id="; // without ID
        String directory = "C:\\workspace\\prenoticed-bugs\\htmls\\argouml\\nondefects\\";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("urlBug", url1);
        params.put("urlHistory", url2);
        params.put("directory", directory);

        File enhancement = new File("C:\\workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\dataset-argouml-enhancements.csv");
        File features = new File("C:\\workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\dataset-argouml-features.csv");
        File patches = new File("C:\\workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\dataset-argouml-patches.csv");
        File tasks = new File("C:\\workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\dataset-argouml-tasks.csv");

        List<File> csvs = new ArrayList<File>();
        csvs.add(enhancement);
        csvs.add(features);
        csvs.add(patches);
        csvs.add(tasks);

        params.put("csvs", csvs);

        ExtractBugsHtmlImport miner = new ExtractBugsHtmlImport();
        miner.setParameters(params);
        try {
            // Any exception thrown by the import is printed, not rethrown, and main then ends.
            miner.executeImport();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void performImport() throws Exception {

        List<String> bugIds = loadBugIdsFromCsv(this.csvs);
        for (String bugId : bugIds) {

            // For id 1234 the pair is <directory>1234.html and <directory>1234-history.html.
            File bugFormFile = new File(this.directory + bugId + ".html");
            File bugHistoryFile = new File(this.directory + bugId + "-history.html");
            
            // If either file is present the bug counts as done and nothing is fetched, so a rerun
            // resumes instead of downloading again.
            if(bugFormFile.exists() || bugHistoryFile.exists()){
            	continue;
            }

            Connection con1 = Jsoup.connect(this.url1 + bugId);
            con1.timeout(999999999); // Maximo timeout de 277 horas
            // get() sends the request and parses the response; an HTTP error status or timeout
            // throws and ends the whole loop, not just this id.
            Document bugForm = con1.get();

            Connection con2 = Jsoup.connect(this.url2 + bugId);
            con2.timeout(999999999);
            Document bugHistory = con2.get();
            
            String html1 = bugForm.toString();
            // A bug page titled Invalid Bug ID is treated as an unknown id; it leaves no files, so
            // it is requested again on a later run.
            if(html1.contains("<title>Invalid Bug ID</title>")){
            	continue;
            }
            String html2 = bugHistory.toString();
            
            // createNewFile returns false if the file already exists, and the matching write below
            // is then skipped.
            boolean bugCreated = bugFormFile.createNewFile();
            boolean bugHistoryCreated = bugHistoryFile.createNewFile();
            
            BufferedWriter bw1 = new BufferedWriter(new FileWriter(bugFormFile.getAbsoluteFile()));
            BufferedWriter bw2 = new BufferedWriter(new FileWriter(bugHistoryFile.getAbsoluteFile()));
            
            // The finally block closes both writers even when a write throws, which also flushes
            // the buffered HTML to disk.
            try {
                if (bugCreated) {
                    bw1.write(html1);
                }

                if (bugHistoryCreated) {
                    bw2.write(html2);
                }
            } finally {
                bw1.close();
                bw2.close();
            }
        }
    }

    @Override
    public void validateParameter() throws Exception {
    }
    
    private List<String> loadBugIdsFromCsv(List<File> csvs) throws FileNotFoundException {

        List<String> bugIds = new ArrayList<String>();
        for (File csv : csvs) {

            BufferedReader br1 = new BufferedReader(new FileReader(csv));
            // The first line read is taken as the header and dropped; each later line gives its
            // first comma-separated field, trimmed, e.g. "1234, NEW" gives "1234".
            boolean headerFound = false;
            try {
                while (br1.ready()) {

                    String line = br1.readLine();
                    if (headerFound) {
                        String[] tokens = line.split(",");
                        String id = tokens[0].trim();
                        bugIds.add(id);
                    } else {
                        headerFound = true;
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    br1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bugIds;
    }

}
