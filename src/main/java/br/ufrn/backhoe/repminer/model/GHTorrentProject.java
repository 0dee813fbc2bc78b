package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Persisted project record. Equality and ordering both depend on name alone.
 */
@Entity
public class GHTorrentProject  implements Serializable, Comparable{
	/**
	 * This id is only used for persistence, it has no other meaning throughout
	 * the rest of the program
	 */
	private static final long serialVersionUID = -4956790737343883967L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Defaults to false, so a project built with the no-arg constructor counts as non-Android
	 * until set otherwise.
	 */
	private boolean eh_android = false;

	@Column(length = 600)
	private String description;

	@Column(length = 400)
	private String name;

	@Column(length = 150)
	private String url;
	
	@Column(length = 100)
	private Integer id_mongo;

	
	/**
	 * Constructor
	 * @param _name the name of the project
	 * @param _desc the description
	 * @param eh_android whether the project is an Android project
	 * @param _url the location of the root dir of the project
	 * @param id_mongo The id in the mongo fashion
	 */
	public GHTorrentProject(String _name, String _desc, boolean eh_android,  String _url, Integer id_mongo) {
		name = _name;
		description = _desc;
		url = _url;
		this.id_mongo = id_mongo;
		this.eh_android = eh_android;
	}

	public GHTorrentProject(){
	}
	
	/**
	 * Cleans some given object
	 * @param obj 
	 * @return the given object; a String has its null characters replaced by
	 * spaces.
	 */
	public Object avoidNull(Object obj) {
		if (obj == null) {
			if (obj instanceof String) {
				obj = new String("");
			}
			if (obj instanceof Integer) {
				obj = new Integer(-1);
			}
		} else {

			// A non-null String comes back with every '\0' replaced by a space, so "a\0b" becomes
			// "a b". Any other value is returned unchanged.
			if (obj instanceof String) {
				obj = ((String) obj).replace('\0', ' ');

			}
		}
		return obj;
	}

	public Long getId() {
		return id;
	}

	public Integer getIdMongo() {
		return id_mongo;
	}

	public String getName() {
		return name;
	}

	public boolean getEhAndroid() {
		return eh_android;
	}

	public void setEhAndroid(boolean eh_and) {
		this.eh_android = eh_and;
	
	}
	public String getDescription() {
		return description;
	}

	public String getURL() {
		return url;
	}

	public void setId(Long _id) {
		id = _id;
	}

	public void setIdMongo(Integer id_mongo) {
		this.id_mongo = id_mongo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Two projects with the same name are equal whatever their id, url, description or Android
	 * flag.
	 */
	public boolean equals(Object obj) {
		System.out.println("chamando equals.");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GHTorrentProject other = (GHTorrentProject) obj;
		if (this.name == null ? other.getName() == null : this.name.equals(other.getName())){
			System.out.println("same name*********** " + this.name);
			return true;
		}
		else {
			return false;
		}
			
		
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return " name :[" + name + "]; desc:[" + description + "]; url:["
				+ url + "] int:[" + this.id_mongo + "]";
	}

	/**
	 * Names are trimmed before comparing, so "app " and "app" compare as 0. Null or another class
	 * gives -1. A null name sorts before a non-null one. Two null names give 0.
	 */
	@Override
	public int compareTo(Object obj) {
		if (this == obj)
			return 0;
		if (obj == null)
			return -1;
		if (getClass() != obj.getClass())
			return -1;
		GHTorrentProject other = (GHTorrentProject) obj;
		if (name != null && other.getName() != null)
			return name.trim().compareTo(other.getName().trim());
		else if (name == null && other.getName() == null)
			return 0;
		else
			return name == null ? -1 : 1;
	}

}
