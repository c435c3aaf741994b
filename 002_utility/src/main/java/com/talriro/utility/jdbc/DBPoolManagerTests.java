/*
 * Tests DBPoolManager on in-memory H2 databases. The helpers build a DbConnectionPoolConf document
 * of LogicalConnectionDesc elements and hand it to the manager through a reader. The tests cover
 * handing out connections by pool name, the per-thread and per-user limits, cancelling a running
 * statement, several threads creating one pool at once, a pool with no limits, and the statement
 * timeout.
 */
package com.talriro.utility.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Connection pools read from an XML configuration, on H2 in memory.
 */
public class DBPoolManagerTests {

	/**
	 * Each pool gets its own named H2 memory database; DB_CLOSE_DELAY=-1 keeps it alive after its
	 * last connection closes, so data and pool survive between connections. more carries the
	 * optional attributes.
	 */
	private static String pool(String name, String more) {
		return "<LogicalConnectionDesc name='" + name + "' user='sa' password='' driver='org.h2.Driver'"
				+ " connectString='jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1' loginTimeout='0'"
				+ " validationQuery='select 1' " + more + "/>";
	}

	private static DBPoolManager manager(String... pools) throws Exception {
		return new DBPoolManager(new StringReader("<DbConnectionPoolConf>" + String.join("", pools) + "</DbConnectionPoolConf>"));
	}

	private static DBPoolManager manager() throws Exception {
		// tpoolA allows one connection per thread; tpoolB allows one per user, with a 60 s
		// timeout.
		return manager(pool("tpoolA", "maxActive='5' maxWait='2' threadControl='true'"),
				pool("tpoolB", "maxActive='5' maxWait='2' maxActivePerUser='1' timeout='60'"));
	}

	/** A query that runs until it is cancelled. */
	private static final String LONG_QUERY = "select count(*) from system_range(1, 100000) x, system_range(1, 100000) y";

	private static int selectOne(Connection con) throws SQLException {
		try (ResultSet rs = con.createStatement().executeQuery("select 1")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void poolsFromTheConfigurationHandOutConnections() throws Exception {
		DBPoolManager manager = manager();
		String[] names = manager.getAllDbPoolNames();
		// Sorted first, so the check does not depend on the order in which the manager returns
		// names.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "tpoolA", "tpoolB" }, names);
		Connection a = manager.getConnection("tpoolA", "ann");
		Connection b = manager.getConnection("tpoolB", "ann");
		assertEquals(1, selectOne(a));
		assertEquals(1, selectOne(b));
		a.close();
		b.close();
		try {
			manager.getConnection("nopool");
			fail();
		} catch (SQLException e) {
			// An unknown name fails with an SQLException carrying the name, not with null.
			assertEquals("No pool of that name. <nopool>", e.getMessage());
		}
	}

	@Test
	public void threadControlAndUserLimitRefuseASecondConnection() throws Exception {
		DBPoolManager manager = manager();
		Connection a = manager.getConnection("tpoolA", "ann");
		try {
			// Same thread, another user: refused because of threadControl, not because of the
			// user.
			manager.getConnection("tpoolA", "bob");
			fail("thread control");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("This thread holds a connection"));
		}
		a.close();
		// Once the first connection is closed, the thread may take one again.
		manager.getConnection("tpoolA", "bob").close();

		Connection b = manager.getConnection("tpoolB", "ann");
		try {
			manager.getConnection("tpoolB", "ann");
			fail("per-user limit");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("The connection limit of the user is reached."));
		}
		// The limit counts per user: bob still gets one while ann holds hers.
		manager.getConnection("tpoolB", "bob").close();
		b.close();
		manager.getConnection("tpoolB", "ann").close();
	}

	@Test
	public void cancelAndCloseAllCancelsARunningStatement() throws Exception {
		DBPoolManager manager = manager();
		Connection con = manager.getConnection("tpoolB", "ann");
		Statement st = con.createStatement();
		SQLException[] thrown = new SQLException[1];
		Thread query = new Thread(() -> {
			try {
				st.executeQuery(LONG_QUERY);
			} catch (SQLException e) {
				thrown[0] = e;
			}
		});
		query.start();
		// Half a second lets the query start before the cancel comes.
		Thread.sleep(500);
		manager.cancelAndCloseAll("tpoolB");
		query.join(20000);
		// The cancelled query ends with an SQLException in its own thread.
		assertTrue(thrown[0] != null);
		con.close();
	}

	@Test
	public void threadsAskingForANewPoolAtOnceAllGetAConnection() throws Exception {
		// A manager with no configuration; here pools come into being through getConnection with a
		// descriptor.
		DBPoolManager manager = new DBPoolManager();
		ExecutorService threads = Executors.newFixedThreadPool(8);
		// the threads meet at a barrier before asking; a few rounds, as they do not always collide
		for (int round = 0; round < 10; round++) {
			// A new pool name each round, so every round starts with a pool that does not exist
			// yet.
			LogicalConnectionDesc desc = DBPoolManager.getLogicalConnections(new StringReader("<DbConnectionPoolConf>"
					+ pool("tpoolE" + round, "maxActive='20' maxWait='5'") + "</DbConnectionPoolConf>")).get(0);
			// All eight tasks wait here so that their getConnection calls start together;
			// maxActive of 20 leaves room for all eight.
			CyclicBarrier start = new CyclicBarrier(8);
			List<Future<Connection>> connections = new ArrayList<Future<Connection>>();
			for (int i = 0; i < 8; i++) {
				connections.add(threads.submit(() -> {
					start.await();
					return manager.getConnection(desc, "ann");
				}));
			}
			for (Future<Connection> connection : connections)
				connection.get().close();
		}
		threads.shutdown();
		// One pool per round, none doubled by the simultaneous requests: ten names.
		assertEquals(10, manager.getAllDbPoolNames().length);
	}

	/**
	 * The timeout turns a second getConnection that blocks into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void withOnlyTheRequiredAttributesAPoolHasNoLimit() throws Exception {
		DBPoolManager manager = manager(pool("tpoolC", ""));
		// Without maxActive, a second connection is handed out while the first is still open.
		Connection a = manager.getConnection("tpoolC");
		Connection b = manager.getConnection("tpoolC");
		assertEquals(1, selectOne(b));
		a.close();
		b.close();
	}

	@Test
	public void aStatementPastTheTimeoutIsCancelledWithinASecondOrSo() throws Exception {
		// the monitor looks every third of the 2 s timeout, but at least every second
		Connection con = manager(pool("tpoolD", "maxActive='5' maxWait='2' timeout='2'")).getConnection("tpoolD", "ann");
		long start = System.currentTimeMillis();
		try {
			con.createStatement().executeQuery(LONG_QUERY);
			fail();
		} catch (SQLException e) {
			long elapsed = System.currentTimeMillis() - start;
			// Under four seconds: the 2 s timeout plus the monitor's check interval, with room to
			// spare.
			assertTrue(elapsed + " ms", elapsed < 4000);
		}
		con.close();
	}
}
