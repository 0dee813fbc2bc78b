/*
 * Loads a classification result file for the Firefox data into the database. performSetup only
 * records the input file. performImport parses every line into a WekaFirefoxOutput through
 * processFile and buildWekaOutput, then obtains the severe-bug DAO and runs each object's insert
 * statement inside one transaction. Because parsing completes first, a malformed line stops the
 * import before any insert runs.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.weka;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.WekaFirefoxOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Transaction;

public class WekaFirefoxResultInterpreter extends Importer {

    private AbstractDAO dao;

    private File input;

    private File output;

    public static void main(String[] args) {

        String path = "C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\results\\weka-10-fold-classification.weka";

        WekaFirefoxResultInterpreter imp = new WekaFirefoxResultInterpreter();

        imp.setImportDirectory(path);

        try {
            imp.executeImport();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void performSetup() throws Exception {

        input = new File(importDirectory);

    }

    public void performImport() throws Exception {

        List<WekaFirefoxOutput> results = processFile(input);

        // process results
        dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();

        // All inserts share this transaction, and commit runs only after the last insert has
        // executed.
        Transaction tx = dao.beginTransaction();

        // Ids restart at 1 on every run and follow the order of lines in the file.
        int id = 1;

        for (WekaFirefoxOutput result : results) {

            dao.executeSQL(result.toInsertValue(id));
            id++;

        }

        tx.commit();

    }

    public void validateParameter() throws Exception {

    }

    /**
     * Splits each line on "(" into whitespace-separated result fields and a comma-separated
     * attribute list. A result section of exactly 8 fields has an extra column at index 3, which
     * is skipped, and the row is marked incorrect. Any other length is read as correct, with
     * probabilities at indices 3 to 6. Asterisks are stripped so the probabilities parse as
     * doubles.
     */
    private List<WekaFirefoxOutput> processFile(File file) throws IOException {

        List<WekaFirefoxOutput> results = new ArrayList<WekaFirefoxOutput>();
        WekaFirefoxOutput result;

        String[] tokens;
        String[] firstpart;
        
        String value = "";
        String predicted = "";
        String correct = "";
        String p1 = "";
        String p2 = "";
        String p3 = "";
        String p4 = "";
        String attributes = "";
        
        // Keeps the most recently read line so the exception below can report which line was being
        // parsed.
        String lineToDebug = "";

        BufferedReader reader = new BufferedReader(new FileReader(file));

        try {

            while (reader.ready()) {

                String line = reader.readLine();

                lineToDebug = line;

                tokens = line.split("\\(");

                // first part
                firstpart = tokens[0].split("\\s+");

                // Every ")" is removed. A line without "(" throws ArrayIndexOutOfBoundsException,
                // which the catch below rethrows as an IOException.
                attributes = tokens[1].replace(")", "");


                // With 8 fields, value and predicted come from fields 1 and 2, and p1 to p4 from
                // fields 4 to 7; field 0 is never read.
                if (firstpart.length == 8) {

                    value = firstpart[1];
                    predicted = firstpart[2];
                    correct = "0";
                    p1 = firstpart[4].replace("*", "");
                    p2 = firstpart[5].replace("*", "");
                    p3 = firstpart[6].replace("*", "");
                    p4 = firstpart[7].replace("*", "");

                    result = this.buildWekaOutput(value, predicted, correct, p1, p2, p3, p4, attributes);

                    results.add(result);

                } else {

                    value = firstpart[1];
                    predicted = firstpart[2];
                    correct = "1";
                    p1 = firstpart[3].replace("*", "");
                    p2 = firstpart[4].replace("*", "");
                    p3 = firstpart[5].replace("*", "");
                    p4 = firstpart[6].replace("*", "");

                    result = this.buildWekaOutput(value, predicted, correct, p1, p2, p3, p4, attributes);

                    results.add(result);

                }

            }

            return results;

        } catch (Exception e) {
            e.printStackTrace();
            // The message carries the last line read, which is the failing line whenever the parse
            // of a line, rather than the read itself, threw. The finally block closes the reader
            // either way.
            throw new IOException("Could not parse line: " + lineToDebug, e);
        } finally {
            reader.close();
        }

    }

    /**
     * Reads sixteen attributes by fixed position, 0 to 15. Severity is at 12, priority at 13,
     * description size at 14 and has-code at 15, so the attribute order in the file must match
     * these indices. correct is true only for "1", and any numeric field that fails to parse
     * throws NumberFormatException back to processFile.
     */
    private WekaFirefoxOutput buildWekaOutput(String value, String predicted, String correct, String p1, String p2, String p3, String p4, String attributes) {

        WekaFirefoxOutput w = new WekaFirefoxOutput();

        // result values
        w.setValue(value);
        w.setPredicted(predicted);
        w.setCorrect(correct.equals("1"));
        w.setP1(Double.valueOf(p1));
        w.setP2(Double.valueOf(p2));
        w.setP3(Double.valueOf(p3));
        w.setP4(Double.valueOf(p4));

        // set attributes
        String[] attrs = attributes.split("\\,");

        w.setTime(Integer.valueOf(attrs[0]));
        w.setWeekday(Integer.valueOf(attrs[1]));
        w.setMonthday(Integer.valueOf(attrs[2]));
        w.setMonth(Integer.valueOf(attrs[3]));
        w.setReportername(attrs[4]);
        
        // The reporter name, component and platform are wrapped in single quotes unless they
        // already start with one. An empty value throws StringIndexOutOfBoundsException at
        // charAt(0).
        if (w.getReportername().charAt(0) != '\'') {
            w.setReportername("'" + w.getReportername() + "'");
        }
        
        w.setPopularity1(Integer.valueOf(attrs[5]));
        w.setPopularity2(Integer.valueOf(attrs[6]));
        w.setExperience(Integer.valueOf(attrs[7]));
        w.setMedian_integration_time(Double.valueOf(attrs[8]));
        w.setOpen_bugs(Integer.valueOf(attrs[9]));
        w.setComponent(attrs[10]);
        
        if (w.getComponent().charAt(0) != '\'') {
            w.setComponent("'" + w.getComponent() + "'");
        }
        
        w.setPlatform(attrs[11]);
        
        if (w.getPlatform().charAt(0) != '\'') {
            w.setPlatform("'" + w.getPlatform() + "'");
        }
        
        w.setSeverity(attrs[12]);
        w.setPriority(attrs[13]);
        w.setDescription_size(Integer.valueOf(attrs[14]));
        // Only the exact text "1" sets hascode to true.
        w.setHascode(attrs[15].equals("1"));

        return w;

    }

}
