/*
 * JUnit tests that launch the explorer windows, pick out the Visualization and ToolBox frames,
 * drive the toolbox widgets on the Swing event thread and read the grid back by reflection. The
 * helpers treat cell value 1 as a wall, 2 as queued and 3 as visited. A test calls open, sets
 * speed, raster and wand with set, presses the action button, then polls with waitFor. close runs
 * after every test, stopping the visualization and disposing all frames so the next test starts
 * clean.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of ../shared/JOBS.md, on the windows that GraphExplorer.main opens, driven through
 * the ToolBox widgets and read back from the grid.
 */
public class GraphExplorerTest {
	/**
	 * Filled in by open and left null if a test fails before that, which is why close checks v.
	 */
	private Visualization v;
	private ToolBox tb;

	@After
	public void close() throws Exception {
		if (v != null) {
			v.stop();
		}
		// Disposing every frame, not just v and tb, also clears frames from earlier open calls
		// within the same test.
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	private void open(Runnable main) throws Exception {
		main.run();
		// Frame.getFrames still lists frames that were disposed earlier, so isDisplayable keeps
		// only the ones the last main call opened.
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && f instanceof Visualization) {
				v = (Visualization) f;
			} else if (f.isDisplayable() && f instanceof ToolBox) {
				tb = (ToolBox) f;
			}
		}
	}

	private void open() throws Exception {
		open(() -> GraphExplorer.main(new String[0]));
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Reads a private field of v. Reflection failures are rethrown unchecked, so callers need no
	 * throws clause.
	 */
	private Object field(String name) {
		try {
			Field f = Visualization.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private int[][] grid() {
		// The search keeps writing into this array, so each column is cloned to give the
		// assertions a stable snapshot indexed as [x][y].
		int[][] data = (int[][]) field("data");
		int[][] copy = new int[data.length][];
		for (int i = 0; i < data.length; i++) {
			copy[i] = data[i].clone();
		}
		return copy;
	}

	private static int count(int[][] g, int state) {
		int n = 0;
		for (int[] column : g) {
			for (int cell : column) {
				n += cell == state ? 1 : 0;
			}
		}
		return n;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls about once a millisecond for up to 60000 tries. The final assert evaluates the
		// condition again, so a condition met on the last try still passes.
		for (int i = 0; i < 60000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(1);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private void set(int speed, int raster, int wand) throws Exception {
		edt(() -> {
			tb.speed.setValue(speed);
			tb.raster.setValue(raster);
			tb.wand.setValue(wand);
		});
	}

	private void start() throws Exception {
		edt(() -> tb.action.doClick());
	}

	/** Starts a run and waits for its end. */
	private int[][] run() throws Exception {
		start();
		return end();
	}

	/** Waits until the run ends by itself and the button reads "Start" again. */
	private int[][] end() throws Exception {
		waitFor(() -> "Start".equals(tb.action.getText()) && !v.isRunning());
		return grid();
	}

	/** Breadth-first order: no visited cell lies farther from the corner than a queued one. */
	private static boolean breadthOrder(int[][] g) {
		// x + y is the orthogonal step distance from corner (0,0). A visited cell at (3,4) gives 7
		// and a queued cell at (2,2) gives 4, so the result is false. With no visited cell, -1
		// stays below any queued distance, so the result is true. The inner loop also uses
		// g.length, so the grid must be square.
		int visited = -1, queued = Integer.MAX_VALUE;
		for (int x = 0; x < g.length; x++) {
			for (int y = 0; y < g.length; y++) {
				if (g[x][y] == 3) {
					visited = Math.max(visited, x + y);
				} else if (g[x][y] == 2) {
					queued = Math.min(queued, x + y);
				}
			}
		}
		return visited <= queued;
	}

	/** The cells reachable from the corner around the walls. */
	private static boolean[][] reachable(int[][] g, boolean diagonal) {
		boolean[][] seen = new boolean[g.length][g.length];
		ArrayDeque<int[]> todo = new ArrayDeque<int[]>();
		todo.add(new int[] {0, 0});
		seen[0][0] = true;
		while (!todo.isEmpty()) {
			int[] p = todo.remove();
			// Visits all nine offsets around p. The check below drops the four diagonal ones
			// unless diagonal is set, and skips walls and cells already seen.
			for (int x = p[0] - 1; x <= p[0] + 1; x++) {
				for (int y = p[1] - 1; y <= p[1] + 1; y++) {
					if ((x == p[0] || y == p[1] || diagonal) && x >= 0 && y >= 0 && x < g.length
							&& y < g.length && g[x][y] != 1 && !seen[x][y]) {
						seen[x][y] = true;
						todo.add(new int[] {x, y});
					}
				}
			}
		}
		return seen;
	}

	@Test
	public void startOpensGridAndControlWindows() throws Exception {
		// Both entry points must produce the same wiring between the two windows.
		Runnable[] mains = {() -> GraphExplorer.main(new String[0]), () -> ToolBox.main(new String[0])};
		for (Runnable main : mains) {
			open(main);
			assertSame(v, tb.visualization);
			assertSame(tb, field("tb"));
			assertTrue(v.isVisible() && tb.isVisible());
			assertEquals(600, v.getWidth());
			assertEquals(600, v.getHeight());
			assertEquals(JFrame.EXIT_ON_CLOSE, v.getDefaultCloseOperation());
			assertEquals(100, grid().length);
			assertEquals(100, grid()[0].length);
			assertEquals(tb.speed.getValue(), field("speed"));
			assertEquals(tb.raster.getValue(), field("dimension"));
			assertEquals(tb.wand.getValue(), field("probability"));
			assertEquals(tb.diagonal.isSelected(), field("diagonalAllowed"));
			// Closing inside the loop keeps the first main's frames from being picked up after the
			// second main runs.
			close();
		}
	}

	@Test
	public void breadthFirstFloodsInOrderAndEndsByItself() throws Exception {
		open();
		set(145, 20, 0);
		edt(() -> tb.breadth.doClick());
		start();
		// Pausing mid-run lets the test catch a frontier of queued cells.
		waitFor(() -> count(grid(), 3) >= 40);
		int[][] during = grid();
		assertTrue(count(during, 2) > 0);
		assertTrue(breadthOrder(during));
		// With wand 0, nothing is walled, so all 20 * 20 = 400 cells end up visited.
		assertEquals(400, count(end(), 3));
	}

	@Test
	public void depthFirstGoesDeepAndEndsOnTheLargestOpenGrid() throws Exception {
		open();
		set(148, 20, 0);
		edt(() -> tb.depth.doClick());
		start();
		waitFor(() -> count(grid(), 3) >= 2);
		// A depth-first run reaches a cell farther from the corner than some queued cell almost at
		// once.
		assertFalse(breadthOrder(grid()));
		end();

		set(150, 120, 0);
		int[][] g = run();
		assertEquals(120 * 120, count(g, 3));
	}

	@Test
	public void stopEndsTheRunAndTheNextStartMakesANewGrid() throws Exception {
		open();
		set(0, 100, 0);
		start();
		waitFor(() -> count(grid(), 3) >= 3);
		edt(() -> tb.action.doClick());
		assertEquals("Start", tb.action.getText());
		assertFalse(v.isRunning());
		// The visited count must not change across 400 ms after the stop.
		Thread.sleep(400);
		int visited = count(grid(), 3);
		Thread.sleep(400);
		assertEquals(visited, count(grid(), 3));

		start();
		// A fresh start makes a new grid, so the visited count drops below the stopped one.
		waitFor(() -> count(grid(), 3) < visited);

		// Stop and Start at once leave one search; Start and Stop at once keep the stop.
		edt(() -> {
			tb.action.doClick(0);
			tb.action.doClick(0);
		});
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("search")).count());
		// This click stops the single search left running, so the listener pair below starts from
		// a stopped state.
		edt(() -> tb.action.doClick(0));
		edt(() -> {
			tb.action.getActionListeners()[0].actionPerformed(null);
			tb.action.getActionListeners()[0].actionPerformed(null);
		});
		assertEquals("Start", tb.action.getText());
		assertFalse(v.isRunning());
	}

	@Test
	public void higherSpeedPausesLess() throws Exception {
		open();
		set(150, 10, 0);
		long fast = System.nanoTime();
		run();
		fast = System.nanoTime() - fast;
		set(140, 10, 0);
		long slow = System.nanoTime();
		run();
		slow = System.nanoTime() - slow;
		// The slower setting must take more than twice as long on the same 10 * 10 grid.
		assertTrue(fast + " ns, " + slow + " ns", 2 * fast < slow);
	}

	@Test
	public void gridResolutionStopsTheRunAndResizesTheGrid() throws Exception {
		open();
		set(0, 100, 0);
		start();
		waitFor(() -> v.isRunning());
		edt(() -> tb.raster.setValue(20));
		assertFalse(v.isRunning());
		assertEquals(20, grid().length);
		assertEquals(20, grid()[0].length);
		waitFor(() -> "Start".equals(tb.action.getText()));
	}

	@Test
	public void fullWallDensityWallsAllButTheStartCornerWhichIsVisited() throws Exception {
		open();
		set(150, 50, 100);
		int[][] g = run();
		// Wand 100 walls all 2500 cells except the corner, so 2499 walls.
		assertEquals(50 * 50 - 1, count(g, 1));
		assertEquals(3, g[0][0]);
	}

	@Test
	public void diagonalMovesFollowTheCheckBoxAndNeverEnterWalls() throws Exception {
		open();
		set(150, 100, 30);
		for (boolean diagonal : new boolean[] {true, false}) {
			// Each pass toggles the box. The loop expects true first, so the box starts cleared.
			edt(() -> tb.diagonal.doClick());
			assertEquals(diagonal, field("diagonalAllowed"));
			int[][] g = run();
			double walls = count(g, 1) / 10000.0;
			// Wand 30 on 10000 cells is allowed to land between 27% and 33%.
			assertTrue("walls " + walls, walls > 0.27 && walls < 0.33);
			boolean[][] seen = reachable(g, diagonal);
			for (int x = 0; x < 100; x++) {
				for (int y = 0; y < 100; y++) {
					// The visited cells must match exactly the cells reachable around the walls
					// with the same move rule.
					assertEquals(x + "," + y, seen[x][y], g[x][y] == 3);
				}
			}
		}
	}
}
