package br.ufrn.backhoe.repminer.utils;

/**
 * Classe com constantes utilizadas na ferramenta 
 * 
 */
public final class Constants {

	/** Parâmetro correspondente a expressão regular para exceção de commit */
	public static final String PARAMETER_REGEX_EXCEPTION = "regexp_exception";

	/*
	 * Parâmetros correspondentes ao repositório de bugs
	 */
	public final class RepositoryBugzilla {
		/** Parâmetro correspondente ao host do servidor do Bugzilla */
		public static final String PARAMETER_BUGZILLA_HOST = "bugzilla_host";

		/** Parâmetro correspondente ao projeto no repositório do Bugzilla */
		public static final String PARAMETER_BUGZILLA_PROJECT = "bugzilla_project";

		/** Parâmetro correspondente ao usuário no repositório do Bugzilla */
		public static final String PARAMETER_BUGZILLA_USER = "bugzillauser";

		/** Parâmetro correspondente a senha no repositório do Bugzilla */
		public static final String PARAMETER_BUGZILLA_PASSWORD = "bugzillapass";
	}
	
	/**
	 * Names of the Jira connection parameters, one per setting, matching the Bugzilla group.
	 */
	public final class RepositoryJira {

		/** Parâmetro correspondente ao host do servidor do Jira */
		public static final String PARAMETER_JIRA_HOST = "jira_host";

		/** Parâmetro correspondente ao projeto no repositório do Jira */
		public static final String PARAMETER_JIRA_PROJECT = "jira_project";
		
		/** Parâmetro correspondente ao usuário no repositório do Jira */
		public static final String PARAMETER_JIRA_USER = "jira_user";
		
		/** Parâmetro correspondente a senha no repositório do Jira */
		public static final String PARAMETER_JIRA_PASSWORD = "jira_password";
	}
	/*
	 * Parâmetros correspondentes ao repositório GHTorrent
	 */
	public final class RepositoryGHTorrent {
		/** Repositorio do GHTorrent */
		public static final String GHT_HOST = "ght_host";
		
		/** Repositorio do GHTorrent Issue File */
		public static final String GHT_ISSUE_FILE = "ussue_file";
	}

	/**
	 * Private, so the holder is never instantiated. The nested constants are reached as
	 * Constants.RepositoryJira.PARAMETER_JIRA_HOST and so on.
	 */
	private Constants() {
		// Construtor curto
	}

}
