/*
 * Computes, for each issue in the DAO's prediction list, the hour gaps between its distinct
 * comments, and writes the comment count, median gap and mean gap as one CSV line per issue.
 * Issues are first sorted by id. Each one's comment dates are fetched, sorted and turned into
 * consecutive whole-hour gaps. No bug id is written, so a line's position in the file is its only
 * link to an issue. There is no cutoff date here: every stored comment counts.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.joda.time.DateTime;
import org.joda.time.Hours;

public class CommentsIntervalMedian extends Importer{

	private HibernateSevereBugDAO dao;
	
	
	public static void main(String[] arg){
		CommentsIntervalMedian cmi = new CommentsIntervalMedian();
		cmi.setOutputDirectory("c:\\workspace-data\\prenoticed-bugs\\csvs\\argouml-commentinterval.csv");
		try {
			cmi.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void validateParameter() throws Exception {

	}

	@Override
	public void performSetup() throws Exception {
		dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		// Grouping by comment keeps one row per distinct comment text, dated at its latest
		// occurrence.
		String query = "select max(date) from bugcomments2 bc where bc.bug_id = :param1 group by comment order by max(date)";
		List<IssueContents> issues = dao.issuesReleasesInsidePrediction();
		List<String> mediansAndMeans = new ArrayList<String>();
		
		// Rows carry no bug id, so this ascending id order is what lets a reader match line k to
		// the k-th issue.
		Collections.sort(issues, new Comparator(){
			public int compare(Object o1, Object o2) {
				IssueContents i1 = (IssueContents) o1;
				IssueContents i2 = (IssueContents) o2;
				Long long1 = i1.getId();
				Long long2 = i2.getId();
				return long1.compareTo(long2);
			}
		});
		
		Comparator dateComp = new Comparator(){
			public int compare(Object o1, Object o2) {
				Date date1 = (Date) o1;
				Date date2 = (Date) o2;
				return date1.compareTo(date2);
			}		
		};
		
		for(IssueContents issue : issues){
			List<Object> dates = dao.executeSQLQueryWithOneParam(query, issue.getBug_id());
			
			// An issue without comments still gets a line, so the line count stays equal to the
			// issue count and positions stay aligned.
			if(dates.size() == 0){
				mediansAndMeans.add("0,0.0,0.0");
				continue;
			}
			
			// n dates give n-1 gaps. A single comment leaves the array empty, so the median and
			// mean come out NaN.
			double medianCalc[] = new double[dates.size()-1];
			Collections.sort(dates, dateComp);
			
			Date previous = null;
			int i = 0;
			for(Object obj : dates){
				Date date = (Date) obj;
				if(previous == null){
					previous = date;
					continue;
				}
				DateTime p = new DateTime(previous);
				DateTime n = new DateTime(date);
				// Whole hours only, truncated; the sort above keeps every gap non-negative.
				int hours = Hours.hoursBetween(p, n).getHours();
				
				medianCalc[i] = hours;
				previous = date;
				i++;
			}
			int numberOfComments = dates.size();
			double median = getMedian(medianCalc);
			double mean = getMean(medianCalc);
			mediansAndMeans.add(numberOfComments + "," + median + "," + mean);
		}
		
		
		// outputDirectory holds a full file path here. FileWriter replaces any existing content.
		File file = new File(outputDirectory);
		file.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try{
			
			// No header line is written, so the first line is the lowest-id issue.
			for(String line : mediansAndMeans){
				bw.write(line + "\n"); 
			}
			
		}catch(IOException ioe){
			ioe.printStackTrace();
			throw ioe;
		}finally{
			bw.close();
		}
		
	}
	
	public double getMedian(double values[]){
		Median median = new Median();
		double medianValue = median.evaluate(values);
		return medianValue;
	}
	
	public double getMean(double values[]){
		Mean mean = new Mean();
		double meanValue = mean.evaluate(values);
		return meanValue;
	}

}
