/*
 * Computes, for each issue in the DAO's prediction list, the hour gaps between its comments made
 * up to the fix, and writes one CSV row of statistics per issue. For each bug, getFixEvent picks a
 * FIXED activity, and the query returns one latest date per distinct comment text up to that fix
 * date. Those dates are sorted with dateComp and turned into consecutive hour gaps. The rows
 * record the comment count, the median and mean of the gaps, their sum divided by the count, and
 * the median divided by the count. All rows are collected in memory and written after the loop,
 * under a header, to outputDirectory, which holds a file path here.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueActivity;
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

public class CommentsIntervalByNumberOfComments extends Importer{

	private HibernateSevereBugDAO dao;
	
	/**
	 * Raw Comparator that casts both arguments to Date, so the query must return date values only.
	 */
	final Comparator dateComp = new Comparator(){
		public int compare(Object o1, Object o2) {
			Date date1 = (Date) o1;
			Date date2 = (Date) o2;
			return date1.compareTo(date2);
		}		
	};

	public static void main(String[] arg){
		CommentsIntervalByNumberOfComments cmi = new CommentsIntervalByNumberOfComments();

		String output = "C:\\workspace-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\";
		cmi.setOutputDirectory(output + "comments_interval.csv");
		try {
			cmi.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		// Grouping by comment collapses comments with identical text into one row dated at their
		// latest occurrence, and comments after the fix date are excluded.
		String query = 	"select max(date) from bugcomments2 bc where bc.bug_id = :param1 and " +
						"bc.date <= :param2 group by comment order by max(date)";
		List<IssueContents> bugs = dao.issuesReleasesInsidePredictionObjs(null);
		List<String> mediansAndMeans = new ArrayList<String>();
		
		for(IssueContents bug : bugs){
			IssueActivity fixEvent = getFixEvent(bug);
			Date fixDate = fixEvent.getDate();
			List<Object> dates = dao.executeSQLQueryWithTwoParams(query, bug.getBug_id(), fixDate);

			// A bug with no such comment gets its id and zeros for every statistic.
			if(dates.size() == 0){
				mediansAndMeans.add("\"" + bug.getBug_id() + "\"" + ",0.0,0.0,0.0,0.0,0.0");
				continue;
			}

			// n dates give n-1 gaps. One date gives an empty array, so the median and mean come
			// out NaN, and the sum per comment is 0.0.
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
				// hoursBetween truncates to whole hours, so a 90-minute gap counts as 1. Sorting
				// first keeps every gap non-negative.
				int hours = Hours.hoursBetween(p, n).getHours();

				medianCalc[i] = hours;
				previous = date;
				i++;
			}
			
			int numberOfComments = dates.size();
			double median = getMedian(medianCalc);
			double mean = getMean(medianCalc);
			// Example: dates at hours 0, 10 and 40 give gaps 10 and 30, so the median and mean are
			// 20. Intervals per comment is 40/3 = 13.33, and median per comment is 20/3 = 6.67.
			double intervalsPerComments = getDivisionByNumberOfComments(medianCalc, numberOfComments);
			double medianPerComments = getMedianDividedByComments(medianCalc, numberOfComments);	
			
			mediansAndMeans.add(
					"\"" + bug.getBug_id() + "\"" +
					"," + 
					numberOfComments + 
					"," + 
					median +
					"," +
					mean +
					"," +
					intervalsPerComments +
					"," +
					medianPerComments);
		}

		File file = new File(outputDirectory);
		// FileWriter truncates an existing file, so earlier output at this path is replaced.
		file.createNewFile();

		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try{

			bw.write("BUG_ID,COMMENTS,MEDIAN,MEAN,INTERVALS_PER_COMMENTS,MEDIAN_PER_COMMENTS" + "\n");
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
	
	/**
	 * Sums the gaps and divides by the comment count, not by the number of gaps, so n comments
	 * give a sum over n-1 values divided by n.
	 */
	public double getDivisionByNumberOfComments(double values[], int numberOfComments){
		double result = 0;
		for(double value : values){
			result += value;
		}
		result = result / numberOfComments;
		return result;
	}

	public double getMedianDividedByComments(double[] values, int numberOfComments) {
		double result = 0;
		result =  getMedian(values);
		result = result / numberOfComments;
		return result;
	}

	
	@Override
	public void validateParameter() throws Exception {
	}

	/**
	 * The first FIXED activity is taken as is. A later FIXED replaces it only if it is later than
	 * the previous FIXED and before the release date. Example: FIXED on day 5 and day 30 with
	 * release on day 20 keeps day 5. It returns null when no activity has the new value FIXED, and
	 * performImport dereferences the result, so each bug needs one.
	 */
	private IssueActivity getFixEvent(IssueContents issue){
		List<IssueActivity> activities = issue.getActivities();
		Date releaseDate = issue.getReleaseDate();
		IssueActivity result = null;
		IssueActivity previous = null;
		for(IssueActivity activity : activities){
			if(activity.getNewvalue().equals("FIXED")){
				if(previous == null){
					previous = activity;
					result = activity; 
					continue;
				}

				if((activity.getDate().compareTo(previous.getDate()) > 0) && activity.getDate().compareTo(releaseDate) < 0){
					result = activity;
					previous = activity;
				}else{
					previous = activity;
				}
			}
		}
		return result;
	}
}
