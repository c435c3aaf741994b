/*
 * Draws 100 lognormal values with a fixed seed and lets the default chooser pick among the default
 * factory's models. It prints the model's name, each parameter and both outlier limits as
 * two-column CSV rows on standard output. The rows are gathered first. The export model then hands
 * one out per getRowValues call and returns null once the list is used up.
 */
import com.talriro.utility.export.CSVTableExporter;
import com.talriro.utility.export.ITableExportModel;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.distributions.DefaultDistributionModelFactory;
import com.talriro.utility.nr.distributions.DefaultModelChooser;
import com.talriro.utility.nr.distributions.ModelChoice;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Picks a distribution model for a small sample and writes the result as a CSV table.
 */
public class ChooseModel {

	public static void main(String[] args) throws Exception {
		Random random = new Random(1);
		double[] sample = new double[100];
		for (int i = 0; i < sample.length; i++) {
			// exp(2 + 0.5 Z) is lognormal with log-mean 2 and log-sd 0.5.
			sample[i] = Math.exp(2 + 0.5 * random.nextGaussian());
		}
		ModelChoice choice = new DefaultModelChooser().chooseModel(
				new DefaultDistributionModelFactory().getDistributionModels(), new EmpiricalStatistics(sample),
				0.001, 0.001, 0.95);

		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { "model", choice.model.getName() });
		// Names and parameters are paired by index, so the model needs at least as many names as
		// parameters.
		String[] names = choice.model.getParameterNames();
		double[] parameters = choice.model.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			rows.add(new Object[] { names[i], parameters[i] });
		}
		rows.add(new Object[] { "lower outlier limit", choice.lowerOutlierLimit });
		rows.add(new Object[] { "upper outlier limit", choice.upperOutlierLimit });
		final Iterator<Object[]> it = rows.iterator();

		PrintWriter out = new PrintWriter(System.out);
		new CSVTableExporter(out, new ITableExportModel() {
			public String[] getHeaderLines() {
				return new String[] { "Model chosen for " + sample.length + " values" };
			}

			public String[] getColumnHeaders() {
				return new String[] { "\"Name\",\"Value\"" };
			}

			public Object[] getRowValues() {
				return it.hasNext() ? it.next() : null;
			}
		}).export();
		// This PrintWriter wraps System.out without auto-flush, so its output may not appear until
		// this call.
		out.flush();
	}
}
