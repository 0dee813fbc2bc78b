package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.ui.ExceptionsTypeJiraUI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Classe abstrata que contem a classificacao de excessões.
 */
public abstract class ClassificationOfExceptionsMiner extends Miner {

	/**
	 * Dot and underscore are not listed, so package-qualified names keep their separators.
	 */
	private final static List<Character> BLACK_LIST = Arrays.asList(
			new Character[] { ',', '{', '}', '[', ']', '<', '>', '\n', '/', '!', '@',
					'#', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=', ';', ':', '\'',
					'"', '?', '|' });

	private Pattern pattern = null;

	protected final Logger logger = Logger.getLogger(this.getClass());
	
	protected static final int BATCH_SIZE = 100;

	protected Properties prop = new Properties();

	/**
	 * A load failure is only printed and prop stays empty. No issue then counts towards the
	 * Java-environment total.
	 */
	public ClassificationOfExceptionsMiner() {
		try (InputStream in = ExceptionsTypeJiraUI.class.getClassLoader()
				.getResourceAsStream("javaexceptions.properties")) {
			prop.load(in);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Analisa o texto dos issues. Para cada trecho que casa com o regex
	 * configurado no parâmetro regexp_exception, adiciona a exceção
	 * encontrada, já sem os caracteres da lista negra.
	 * 
	 * @param text
	 *            texto a ser analisado
	 * @return conjunto de exceções, ou null se o texto for nulo ou vazio
	 */
	protected Set<String> identifyPotentialExceptionsInTheText(String text) {
		// The pattern is compiled once per instance on first use. Later changes to
		// regexp_exception are ignored.
		if (pattern == null) {
			pattern = Pattern.compile(String
					.valueOf(parameters.get("regexp_exception")));
		}

		Set<String> exceptions = null;
		// Null or empty text gives null. Text with no match gives an empty set.
		if (text != null && !text.isEmpty()) {
			exceptions = new HashSet<>();
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String exceptionPattern = matcher.group();
				exceptions.add(parsingBlackList(exceptionPattern));
			}
			return exceptions;
		} else {
			return exceptions;
		}
	}

	/**
	 * Remove da exceção encontrada os caracteres contidos na lista negra
	 * (aspas, vírgula, colchetes, parenteses, etc) e os espaços em branco.
	 * 
	 * @param exception
	 *            exception a ser analisa
	 * @return exception validada
	 */
	private String parsingBlackList(String exception) {
		// Each replacement swaps one char for another, so the length and the indices stay valid
		// inside the loop. Example: "(java.io.IOException:" becomes "java.io.IOException".
		for (int i = 0; i < exception.length(); i++) {
			char c = exception.charAt(i);
			if (BLACK_LIST.contains(c)) {
				exception = exception.replace(c, ' ');
			}
			if (Character.isWhitespace(c)) {
				exception = exception.replace(c, ' ');
			}
		}
		exception = exception.replaceAll(" ", "");
		return exception;
	}
}
