package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

@Entity
public class GHTorrentIssue  implements Serializable {
	private static final long serialVersionUID = -2077090753665767387L;
	
	//Object id in the relational data base
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(length=30)
	private Integer number;
	@Column(length=30)
	private Integer id_mongo;
	@Column(length=300)
	private String title;
	@Column(length=100)
	private String repo;
	@Column(length=585760)
	private String body;
	private String html_url;
	private String url;
	private String comment_url;
	@Column(length=10)
	private Integer num_comments;
	@Column(length=10)
	private Integer num_recovered_comments;

	@Column(length=300)
	private String lables;
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
	private List<GHTorrentIssueComment> comments;
	
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.REFRESH },fetch=FetchType.EAGER)
	private Set<Exception> exceptions;
	
	public GHTorrentIssue(Integer id_mongo,Integer number, String repo, String title, String body,List<GHTorrentIssueComment> listOfComment, 
			Set<Exception> excep,String html_url,String url,String lables, Integer num_comments,String _comment_url, Integer _num_rec_comments) {
		super();
		this.id_mongo = avoidNull(id_mongo);
		this.number = avoidNull(number);
		this.repo =  avoidNull(repo);
		this.title = avoidNull(title);
		this.body  = avoidNull(body);
		this.comments = listOfComment;
		this.exceptions = excep;
		this.html_url = avoidNull(html_url);
		this.url = avoidNull(url);
		this.lables = avoidNull(lables);
		this.num_comments = avoidNull(num_comments);
		this.num_recovered_comments = avoidNull(_num_rec_comments);
		this.comment_url = avoidNull(_comment_url);
	}
	
	public GHTorrentIssue() {}
	
	public Object avoidNull(Object obj){
		//Adequating object
		if(obj==null) {
			if(obj instanceof String) obj = new String(""); 
			if(obj instanceof Integer) obj = new Integer(-1);
		}
		//replacing null characters in the string
		else{
			if(obj instanceof String) {
			 obj = ((String)obj).replace('\u0000', ' ');
			}
		}
		return obj;
	}

	private String avoidNull(String str){
		return str == null ? "" : str.replace('\u0000', ' ');
	}

	private Integer avoidNull(Integer num){
		return num == null ? Integer.valueOf(-1) : num;
	}

	public Long getId() {
		return id;
	}

	public Integer getNumber(){
		return this.number;
	}
	
	public String getTitle() {
		return this.title;
	}

	public String getRepo() {
		return this.repo;
	}

	public String getBody() {
		return this.body;
	}

	public Integer getIdMongo() {
		return this.id_mongo;
	}

	public String getUrl() {
		return this.url;
	}
	
	public String getHtmlUrl() {
		return this.html_url;
	}

	public List<GHTorrentIssueComment> getComments() {
		return this.comments;
	}

	public Set<Exception> getExceptions() {
		return this.exceptions;
	}
	
	public void setIdMongo(Integer mongo){
		this.id_mongo = mongo;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNumber(Integer num) {
		this.number = num;
	}

	public void setTitle(String til) {
		this.title = til;
	}

	public void setRepo(String repo) {
		this.repo = repo;
	}

	public void setBody(String _body) {
		this.body = _body;
	}
	
	public void setHtmlurl(String htmlurl){
		this.html_url = htmlurl;
	}
	
	public void seturl(String url){
		this.url = url;
	}

	public void setListOfComment(List<GHTorrentIssueComment> _listOfComment) {
		this.comments = _listOfComment;
	}

	public void setExceptions(Set<Exception> exceptions) {
		this.exceptions = exceptions;
	}
	
	public void setLables(String _lables){
		this.lables = _lables;
	}

	public String getLables(){
		return this.lables;
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n Issue [");
		buffer.append(new StringBuilder(" [id:").append(id).append("]").toString());
		buffer.append(new StringBuilder("[Numero:").append(number).append("]").toString());
		buffer.append(new StringBuilder("[title: ").append(title).append("]").toString());
		buffer.append(new StringBuilder("[repo: ").append(repo).append("]").toString());
		buffer.append(new StringBuilder("[url: ").append(url).append("]").toString());
		buffer.append(new StringBuilder("[html_url: ").append(html_url).append("]").toString());
		buffer.append(new StringBuilder("[comment_url: ").append(comment_url).append("]").toString());
		buffer.append(new StringBuilder("[Num comments: ").append(num_recovered_comments).append("] \n").toString());
		buffer.append("[Comments:");
		Iterator it = comments.iterator();
		int cont = 1;
		while(it.hasNext()){
			buffer.append((GHTorrentIssueComment)it.next() + "\n");
		}
		buffer.append("] \n"); //end additional information comments
		
		buffer.append("[Exceptions: ");
		it = exceptions.iterator();
		cont = 1;
		while(it.hasNext()){
			buffer.append(new StringBuilder("\t Exception (")
			.append(cont++).append(")").append((Exception)it.next()).append("\n").toString());
		}
		buffer.append("] \n"); //end additional information exceptions
		return buffer.toString();
	}
	
	@Override
	public boolean equals(Object other){
		if(this == other) return true;
		if(other == null) return false;
		if(this.getClass() != other.getClass())	return false;
		
		GHTorrentIssue othergh = (GHTorrentIssue)other;
		if(this.id_mongo.equals(othergh.getIdMongo())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		return id_mongo == null ? 0 : id_mongo.hashCode();
	}
}
