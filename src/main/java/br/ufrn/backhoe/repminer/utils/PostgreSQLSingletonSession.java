/*
 * A class whose only member is a private constructor, so it cannot be instantiated from outside.
 */
package br.ufrn.backhoe.repminer.utils;

public class PostgreSQLSingletonSession 
{
	
	private PostgreSQLSingletonSession() {}

}
