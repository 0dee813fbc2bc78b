package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class GHTorrentIssueComment implements Serializable{

	private static final long serialVersionUID = -8925608811754482105L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(length=15)
	private Integer id_mongo;
	@Column(length=15)
	private Integer issue_id;
	@Column(length=100)
	private String repo;
	@Column(length=500)
	private String url;
	@Column(length=10485760) //10mb
	private String body;
	
	public GHTorrentIssueComment(){
	}
	
	public GHTorrentIssueComment(Integer _id_mongo, Integer _issue_id, String _repo, String _texto, String _url) {
		super();
		this.body =  (String)avoidNull(_texto == null ? "" : _texto);
		this.id_mongo = (Integer) avoidNull(_id_mongo == null ? Integer.valueOf(-1) : _id_mongo);
		this.repo = (String) avoidNull(_repo == null ? "" : _repo);
		this.issue_id = (Integer) avoidNull(_issue_id == null ? Integer.valueOf(-1) : _issue_id);
		this.url = (String) avoidNull(_url == null ? "" : _url);
	}
	
	public Object avoidNull(Object obj){
		if(obj==null) {
			//Adequating object
			if(obj instanceof String) obj = new String(""); 
			if(obj instanceof Integer) obj = new Integer(-1);
		}
		//replacing null characters in the Strings
		else{
			if(obj instanceof String) {
			 obj = ((String)obj).replace('\u0000', ' ');
			}
		}
		return obj;
	}
	
	public Integer getIdMongo(){
		return this.id_mongo;
	}
	
	public Integer getIssueId(){
		return this.issue_id;
	}

	public void setIdMongo(Integer id_mongo){
		this.id_mongo = id_mongo;
	}
	
	public void setIssueId(Integer issue_id){
		this.issue_id = issue_id;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String texto) {
		this.body = texto;
	}

	public String getRepo() {
		return repo;
	}

	public void setRepo(String repo) {
		this.repo = repo;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
	
	@Override
	public String toString(){
		StringBuffer bf = new StringBuffer();
		bf.append("Comment [body:");
		bf.append(body);
		bf.append("]");
		
		bf.append("[repo:");
		bf.append(repo);
		bf.append("]");
		
		bf.append("[url:");
		bf.append(url);
		bf.append("]]");
		return bf.toString();
	}
	
	@Override
	public boolean equals(Object obj){
		if(this == obj) return true;
		if(obj == null) return false;
		if(this.getClass() != obj.getClass())	return false;
		
		GHTorrentIssueComment other = (GHTorrentIssueComment) obj;
		if(this.id_mongo.equals(other.getIdMongo()) && this.body.equals(other.getBody())){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		return java.util.Objects.hash(id_mongo, body);
	}

}
