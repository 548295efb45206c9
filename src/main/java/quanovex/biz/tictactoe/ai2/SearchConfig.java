/*
 * Mutable set of search options; SearchPlayer builds one per difficulty, overwrites fields and
 * hands it to AlphaBetaSearch. The constructor stores depth and the probability settings, sets
 * scale to 1 and switches on pruning, table use and reuse, filtered candidates, averaged
 * evaluations, early cuts and quick exit.
 */
package quanovex.biz.tictactoe.ai2;

public class SearchConfig {
    public String name;
    public int maxDepth;
    public double probability;
    public boolean useProbability;
    public double scale;
    public int tableSize;
    public boolean libertyEval;
    public boolean sorted;
    public boolean simplified;
    public boolean candidateMoves;
    public boolean averageEvals;
    public boolean pruneLateMoves;
    public boolean pruning;
    public boolean useTable;
    public double bias;
    public boolean quiet;

    public boolean lineOrdering;
    public int limit;

    public boolean historyOrdering;
    public boolean forceEarlyCut;
    public int budget;
    public boolean nullMoveReduction;
    public boolean neighbourEval;
    public boolean quickExit;

    public double timeLimit;
    public boolean filteredCandidates;
    public boolean reuseTable;

    public boolean lineEval;
    public boolean weightedLineEval;
    public boolean negatedLibertyEval;
    public boolean forcedMoves;
    public boolean neighbourOrdering;
    public double epsilon;

    /**
     * Fields not assigned here keep Java's defaults: false for flags such as libertyEval and
     * forcedMoves, and 0 for limit, bias and epsilon.
     */
    public SearchConfig(int maxDepth, double probability, boolean useProbability) {
        this.name = "<no name>";
        this.maxDepth = maxDepth;
        this.probability = probability;
        this.useProbability = useProbability;

        this.scale = 1;
        this.sorted = false;
        // The default table size is 1 << 21 = 2097152; SearchPlayer lowers it to 65536.
        this.tableSize = 1 << 21;
        this.reuseTable = true;
        this.pruning = true;
        this.useTable = true;
        this.filteredCandidates = true;
        this.averageEvals = true;
        this.forceEarlyCut = true;
        // budget and timeLimit are set to 200 and 2 here; nothing in this class reads them.
        this.budget = 200;
        this.nullMoveReduction = false;
        this.neighbourEval = false;
        this.quickExit = true;

        this.timeLimit = 2;
    }
}
