package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.rows;
import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.SevereBugClearQuestMiner;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * J04: priority and non-priority fixes per developer from the ClearQuest requisitions.
 */
public class SevereBugClearQuestMinerUITest {

	private static void requisition(long id, String type, String priority, String author, String... histories) {
		sql("insert into cqrequisition (id, header, type, priority, author) values (:param1, :param2, :param3, :param4, :param5)",
				id, "CQ-" + id, type, priority, author);
		for (String history : histories) {
			sql("insert into cqrequisition_histories (cqrequisition_id, histories) values (:param1, :param2)", id, history);
		}
	}

	@Test
	public void countsTheFixesOfEachDeveloperBefore2009() throws Exception {
		sql("delete from cqrequisition_histories");
		sql("delete from cqrequisition");
		// dev.bravo implements a high priority requisition; the last implementer before 2009 counts
		requisition(1, "Produção", "Alta", "dev.golf", "1\t2008-03-01 09:00:00\tdev.echo\tImplementar",
				"2\t2008-05-02 10:00:00\tdev.bravo\tImplementar", "3\t2009-02-01 10:00:00\tdev.charlie\tImplementar");
		// an implementer outside the team is replaced by the requisition's author
		requisition(2, "Teste", "Baixa", "dev.alpha", "1\t2008-01-01 08:00:00\toutsider\tImplementar");
		requisition(3, "Homologação", "Imediata", "dev.bravo", "1\t2008-07-01 08:00:00\tdev.bravo\tImplementar");
		// other types, and requisitions implemented only after 2008, are left out
		requisition(4, "Interna", "Alta", "dev.delta", "1\t2008-01-01 08:00:00\tdev.delta\tImplementar");
		requisition(5, "Teste", "Alta", "dev.delta", "1\t2008-01-01 08:00:00\tdev.delta\tAnalisar");

		String out = stdout(() -> SevereBugClearQuestMinerUI.main(new String[0]));

		assertEquals(new HashSet<String>(Arrays.asList("Developer: dev.bravo, Priority: 2, Non-priority: 0",
				"Developer: dev.alpha, Priority: 0, Non-priority: 1")), new HashSet<String>(Arrays.asList(out.trim().split("\\R"))));
	}

	@Test
	public void theExportedRowsGiveTheAuthorsAndARowWithoutOneIsSkipped() throws Exception {
		sql("delete from cqrequisition_histories");
		sql("delete from cqrequisition");
		requisition(1, "Teste", "Alta", null);
		requisition(2, "Teste", "Alta", "dev.echo");
		requisition(3, "Teste", "Baixa", null);

		// cq1.txt..cq3.txt: the author is field 13, and CQ-2's is empty
		new SevereBugClearQuestMiner().performSetup();

		assertEquals("[[CQ-1, dev.alpha], [CQ-2, dev.echo], [CQ-3, dev.golf]]", rows("select header, author from cqrequisition order by id"));
	}
}
