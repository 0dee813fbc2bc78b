/*
 * Loads every DiffChild through the Hibernate DAO and keeps each removed line that isComment
 * accepts. It then prints those lines in load order.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.persistence.DiffChildDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.DiffChild;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestingBlameComments {
	
	/**
	 * Resolved when the class loads, so the DAO factory must be usable before main runs.
	 */
	private static DiffChildDAO diffChildDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getDiffChildDao();

	
	public static void main(String[] args){
		
		List<DiffChild> children = diffChildDao.loadAllDiffChildren();
		List<String> comments = new ArrayList<String>();
		
		
		for(DiffChild child:children){
			List<String> removals = child.getRemovals();
			
			for(String removal:removals){
				if(isComment(removal)){
					comments.add(removal);
				}	
			}
				
		}
		
		for(String comment:comments){
			System.out.println(comment);
		}
		
	}


	private static boolean isComment(String line) {
		
		Pattern pattern = Pattern.compile("^(\\*.+)");
		Matcher matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-", "").trim());

		
		boolean result = matcher.find();
		
		if(result){
			return true;
		}else{
			pattern = Pattern.compile("^(//*.+)");
			matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-", "").trim());

			
			result = matcher.find();
			
			if(result){
				return true;
			}else{
				pattern = Pattern.compile("^(//.+)");
				matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-", "").trim());

				
				result = matcher.find();
				
				if(result){
					return true;
				}else{
					
					pattern = Pattern.compile("(.+\\*/)$");
					matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-", "").trim());

					
					result = matcher.find();
					
					if(result){
						return true;
					}else{
						
						// Bare * or // fail the earlier patterns, which need at least one more
						// character, so they are caught here.
						if(line.replaceAll("\\+", "").replaceAll("-", "").trim().equals("*"))
							return true;
						
						if(line.replaceAll("\\+", "").replaceAll("-", "").trim().equals("//"))
							return true;
						
					}	
						
				}
				
			}	
		}
			
		return false;
	}

}
