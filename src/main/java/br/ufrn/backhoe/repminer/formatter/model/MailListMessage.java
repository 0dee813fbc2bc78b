package br.ufrn.backhoe.repminer.formatter.model;

/**
 * A message of a mailing list, as a crawl of the list archive lists them.
 */
public class MailListMessage {
}
