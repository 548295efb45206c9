/*
 * Chooses moves for a game board with iterative-deepening negamax alpha-beta search, returning the
 * principal variation of the deepest iteration that finished. getPrincipalVariation runs search on
 * a board copy; search resets statistics and per-search buffers, then calls alphaBeta with growing
 * depth. alphaBeta recurses on that one board, making and undoing moves, and builds its line in a
 * triangular pvTable that copyPrincipalVariation saves after each finished iteration. SearchConfig
 * flags switch on optional parts that share arrays indexed by ply: a transposition table, history
 * counters, stored evaluations, threat cutoffs, null-move reduction and late-move pruning. Scores
 * beyond 999990000 in magnitude mark forced wins or losses.
 */
package quanovex.biz.tictactoe.ai2;

public class AlphaBetaSearch
{
   /**
    * Statistics of the last search, zeroed by resetStats; depth and bestScore come from the last
    * iteration that finished before the deadline.
    */
   public int nodeCount;
   public int bestScore;
   public int depth;
   public double elapsedSeconds;
   public int ttHits;
   public int cutoffCount;
   public int forcedMoveCount;
   public int reductionCount;

   private SearchConfig options;
   private boolean checkTime;
   private long startTime;
   private long deadline;
   private int timeCheckCounter;
   /**
    * Once set during a search, every later checkTimeout returns true until search clears it.
    */
   private volatile boolean timedOut;
   private boolean onlyOneMove;
   private int rootPlayer;
   /**
    * One row per ply, so a child's move list never overwrites its parent's while the parent is
    * still looping over it.
    */
   private int[][] moveBuffers;
   private int[][] moveScores;
   private int[][] moveCounters;
   /**
    * Triangular line table: row ply holds the best line found from that ply, and pvLength[ply]
    * holds its length.
    */
   private int[][] pvTable;
   private int[] pvLength;
   private int[] pvMoves;
   private int lineLength;
   private long[] ttKeys;
   /**
    * 0 marks an empty slot, 1 an upper bound (no move beat alpha), 2 an exact score and 3 a lower
    * bound from a beta cutoff.
    */
   private int[] ttFlags;
   private int[] ttScores;
   private int[] ttDepths;
   private int[] ttMoves;
   private int[] staticEvals;
   private int maxPly;
   MoveSearcher evaluator;

   public AlphaBetaSearch(SearchConfig options) {
      this.options = options;
      // Ply can exceed the configured depth, because forced-move extension raises depth inside the
      // search, so per-ply arrays get this margin.
      this.maxPly = options.maxDepth * 2 + 10;
      resetStats();
      if(options.useTable) {
        allocateTranspositionTable();
     }
     if (options.forceEarlyCut) {
        evaluator = new MoveSearcher();
     }
      if (options.averageEvals) {
         allocateStaticEvals();
     }
  }

   /**
    * The search runs on a copy, so the caller's board keeps its state. At most getMovesRemaining()
    * moves are returned: a 5-move line with 2 moves remaining gives a 2-element array.
    */
   public int[] getPrincipalVariation(Board b) {
      search(b.copy(), options.maxDepth, options.timeLimit);
      if(lineLength <= 0) {
        throw new RuntimeException("Cannot get move: No ID principal variation found");
     }
     int limit = b.getMovesRemaining();
     if(lineLength <= limit) {
        limit = lineLength;
     }
     int[] result = new int[limit];
     for(int i = 0; i < limit; i++) {
        result[i] = pvMoves[i];
     }
      return result;
  }

   private void allocateTranspositionTable() {
      ttKeys = new long[options.tableSize];
      ttFlags = new int[options.tableSize];
      ttScores = new int[options.tableSize];
      ttDepths = new int[options.tableSize];
      ttMoves = new int[options.tableSize];
      clearTranspositionTable();
  }

   private void allocateStaticEvals() {
      staticEvals = new int[maxPly];
  }

   private void resetStats() {
      nodeCount = 0;
      bestScore = 0;
      depth = 0;
      elapsedSeconds = 0.0;
      ttHits = 0;
      cutoffCount = 0;
      forcedMoveCount = 0;
      reductionCount = 0;
  }

   private void allocateSearchBuffers(Board b) {
      moveBuffers = new int[maxPly][b.width * b.height];
      moveScores = new int[maxPly][b.width * b.height];
      pvTable = new int[maxPly][b.width * b.height];
      pvLength = new int[maxPly];
      pvMoves = new int[maxPly];
      lineLength = 0;
  }

   /**
    * Only flags are reset, because a zero flag alone makes the probe treat a slot as empty.
    */
   private void clearTranspositionTable() {
      for (int i = 0; i < options.tableSize; i++) {
         ttFlags[i] = 0;
     }
  }

   private void allocateMoveCounters(Board b) {
      moveCounters = new int[maxPly][b.cellCount];
  }

   /**
    * The first iteration runs with checkTime false, so it always completes and leaves a line.
    * Later iterations can be cut by the deadline, and then their score and line are dropped.
    */
   private void search(Board b, int depthLimit, double timeLimit) {
      allocateSearchBuffers(b);
      resetStats();
      if (options.useTable) {
        clearTranspositionTable();
     }
     if (options.historyOrdering) {
        allocateMoveCounters(b);
     }
     rootPlayer = b.getTurn();
     timedOut = false;
     onlyOneMove = false;
     timeCheckCounter = 0;
     startTime = System.nanoTime();

      if (timeLimit <= 0.0) {
        deadline = Long.MAX_VALUE;
     } else {
        // timeLimit is in seconds. For example, 0.5 gives a deadline 500000000 ns after the start.
        deadline = startTime + (long) (1.0E9 * timeLimit);
     }

     int start = b.getMovesRemaining();
     for (int target = start; target <= depthLimit; target++) {
         checkTime = target > start;
         int score = alphaBeta(b, 0, target, -1000000001, 1000000001);
        if (!timedOut) {
            bestScore = score;
            depth = target;
            copyPrincipalVariation();
            if (isMateScore(score)) {
              break;
           }
            // With scale 3, for example, an iteration ending 0.2 s after the start stops the loop
            // if fewer than 0.6 s remain.
            long now = System.nanoTime();
            long elapsed = now - startTime;
            // stop if the next iteration is unlikely to finish before the deadline
            if (deadline - now < elapsed * options.scale) {
              break;
           }
        }
         // The root sets this when at most one move avoids a forced loss, so deeper iterations
         // cannot change the choice.
         if (onlyOneMove) {
           break;
        }
     }

     elapsedSeconds = (System.nanoTime() - startTime) / 1.0E9;
  }

   private boolean checkTimeout() {
     if (!checkTime) {
        return false;
     }
     if (timedOut) {
        return true;
     }
     // nanoTime is read only on every 512th call, which keeps the clock out of most nodes.
     timeCheckCounter = (timeCheckCounter + 1) % 512;
     if (timeCheckCounter == 0 && System.nanoTime() > deadline) {
        timedOut = true;
        return true;
     }
      return false;
  }

   /**
    * Negamax: scores are from sideToMove's view. A turn can hold several moves, so a child where
    * the same side moves again is searched with the same window and without negation.
    */
   private int alphaBeta(Board b, int ply, int depth, int alpha, int beta) {
      int sideToMove = b.getTurn();
      nodeCount++;

     clearPvLength(ply);

      if (b.isOver()) {
         if (b.hasWinner(sideToMove)) {
           // Wins are worth one billion minus the ply, so a shorter win outranks a longer one and
           // a longer loss outranks a shorter one.
           return 1000000000 - ply;
        }
         if (b.hasWinner(b.opponent(sideToMove))) {
           return -1000000000 + ply;
        }
        return 0;
     }

     if (checkTimeout()) {
        // After a timeout this value means nothing; search discards the whole iteration.
        return alpha;
     }

     long hash;
     int idx;
      boolean usedTableMove = false;
      int tableMove = -1;
     if (options.useTable) {
        hash = b.getHash();
        idx = ttIndex(hash);
        if (ttKeys[idx] == hash && ttFlags[idx] != 0) {
           usedTableMove = true;
           tableMove = ttMoves[idx];
           int flag = ttFlags[idx];
           int score = ttScores[idx];
           int storedDepth = ttDepths[idx];
           // Stored bounds are not used at the root, so the root always searches and fills its
           // line. The stored move still orders moves at any depth.
           if (ply > 0 && storedDepth >= depth) {
              if (flag == 2) {
                 ttHits++;
                 return score;
              }
              if (flag == 1 && score <= alpha) {
                 ttHits++;
                 return score;
              }
              if (flag == 3 && score >= beta) {
                 ttHits++;
                 return score;
              }
           }
        }
     }

      int solveScore;
      // Threat solving starts only after the first turn's plies. A proven win or loss is stored as
      // exact.
      if (options.pruning && ply > b.getMovesInTurn()) {
         solveScore = ThreatEvaluator.evaluate(b, ply);
        if (isMateScore(solveScore)) {
           cutoffCount++;
           if (options.useTable) {
              storeTranspositionEntry(b, depth, solveScore, 2, -1);
           }
           return solveScore;
        }
     }

     if (options.forceEarlyCut && ply > b.getMovesInTurn()) {
         solveScore = evaluator.score(b, ply, options.budget);
        if (isMateScore(solveScore)) {
           cutoffCount++;
           if (options.useTable) {
              storeTranspositionEntry(b, depth, solveScore, 2, -1);
           }
           return solveScore;
        }
     }

     // The side to move passes, and the opponent searches three plies shallower with a window just
     // below a win. Unless that returns a forced-win or forced-loss score, this node is searched
     // one ply shallower.
     if (options.nullMoveReduction && b.movesPerFirstTurn == 1 && b.movesPerTurn == 1 && ply > 0 && depth > 0) {
        b.advanceTurn();
         solveScore = -alphaBeta(b, ply + 1, depth - 3, 999990000, 1000000000);
        b.retreatTurn();
        if (!isMateScore(solveScore)) {
           depth--;
           reductionCount++;
        }
     }

     int evalScore;
     int baseEval;
     // With averageEvals set, the evaluation is also taken at interior nodes and kept in
     // staticEvals, with the sign adjusted so that it is stored from player 0's view.
     if (depth <= 0 || options.averageEvals) {
        if (options.lineEval) {
           evalScore = Evaluator.lineScore(b);
        } else if (options.weightedLineEval) {
           evalScore = Evaluator.weightedLineScore(b, rootPlayer, 1.0, options.epsilon);
        } else if (options.neighbourEval) {
           evalScore = Evaluator.countNeighbourSelf(b);
        } else if (options.negatedLibertyEval) {
           evalScore = Evaluator.negatedLibertyScore(b);
        } else if (options.libertyEval) {
           evalScore = Evaluator.libertyScore(b);
        } else {
           evalScore = Evaluator.lineScore(b);
        }

        // Without averageEvals only leaves reach this point, and they return the raw score. With
        // it, interior nodes store their score and go on to move search, while leaves average
        // below.
        if (depth > 0 || !options.averageEvals) {
           if (depth <= 0) {
              return evalScore;
          }
           staticEvals[ply] = evalScore;
           if (sideToMove != 0) {
              staticEvals[ply] = -staticEvals[ply];
          }
        } else {
           // average the leaf evaluation with the stored evaluation one turn earlier
           if (ply >= b.movesPerTurn) {
              baseEval = staticEvals[ply - b.movesPerTurn];
          } else {
              baseEval = staticEvals[0];
          }
           if (sideToMove != 0) {
              baseEval = -baseEval;
          }
           // If side 1 evaluates 100 and the stored score one turn earlier is 40 from player 0's
           // view, baseEval becomes -40 and the result is 30. Integer division truncates toward
           // zero.
           return (baseEval + evalScore) / 2;
        }
     }

      int[] moves = moveBuffers[ply];
      int moveCount;
     if (options.forcedMoves) {
        moveCount = MoveGenerator.findForcedMoves(b, moves);
        if (moveCount != 0) {
           forcedMoveCount++;
           // A forced reply extends the search by one ply.
           depth++;
        } else if (options.filteredCandidates) {
           moveCount = MoveGenerator.getFilteredCandidates(b, moves);
        } else if (options.candidateMoves) {
           moveCount = MoveGenerator.getCandidateMoves(b, moves);
        } else {
           moveCount = MoveGenerator.getEmptyCells(b, moves);
        }
     } else if (options.filteredCandidates) {
        moveCount = MoveGenerator.getFilteredCandidates(b, moves);
     } else if (options.candidateMoves) {
        moveCount = MoveGenerator.getCandidateMoves(b, moves);
     } else {
        moveCount = MoveGenerator.getEmptyCells(b, moves);
     }

     if (ply <= b.getMovesInTurn() && options.useProbability) {
        // shuffle the moves near the root
        for (int i = moveCount - 1; i > 0; i--) {
           // Fisher-Yates swap with an index in 0..i. Because the selection below keeps the
           // earliest of equal scores, this makes ties break at random.
           int j = Rng.nextIntBelow(i + 1);
           int tmp = moves[i];
           moves[i] = moves[j];
           moves[j] = tmp;
        }
     }

      int[] scores = moveScores[ply];
      MoveGenerator.zeroPrefix(moveCount, scores);

     if (options.lineOrdering) {
        MoveGenerator.addLineWeights(b, moveCount, moves, scores);
     }

     if (options.historyOrdering) {
        MoveGenerator.addWeights(moveCount, moves, scores, moveCounters[ply]);
     }

     if (options.neighbourOrdering) {
        MoveGenerator.adjustNeighbourScores(b, moveCount, moves, scores);
     }

     if (tableMove != -1 && usedTableMove) {
        for (int i = 0; i < moveCount; i++) {
           if (moves[i] == tableMove) {
              // The stored best move gets the highest possible score, so it is searched first.
              scores[i] = Integer.MAX_VALUE;
             break;
           }
        }
     }

      int bestMove = -1;
      int flag = 1;
      int best = -1000000001;
      int searched = 0;
      for (int i = 0; i < moveCount; i++) {
        // With 20 moves, bias 0.25 and limit 2, for example, indices 0 to 7 are searched.
        if (options.pruneLateMoves && i > (int) (moveCount * options.bias) + options.limit) {
           break;
        }

         // bring the highest-scored remaining move to position i
         int bestIdx = i;
        // Sorting one position per iteration skips ordering the moves a cutoff never reaches.
        for (int j = i + 1; j < moveCount; j++) {
           if (scores[j] > scores[bestIdx]) {
              bestIdx = j;
          }
        }
        int tmp = moves[i];
        moves[i] = moves[bestIdx];
        moves[bestIdx] = tmp;
        tmp = scores[i];
        scores[i] = scores[bestIdx];
        scores[bestIdx] = tmp;

        int move = moves[i];
        b.makeMove(move);
        int value;
        if (b.getTurn() == sideToMove) {
           value = alphaBeta(b, ply + 1, depth - 1, alpha, beta);
        } else {
           value = -alphaBeta(b, ply + 1, depth - 1, -beta, -alpha);
        }
        b.undo();

        // Counts moves that do not lose by force; a root with at most one such move sets
        // onlyOneMove.
        if (!isMateScore(value) || value > 0) {
           searched++;
        }
        if (value > best) {
           best = value;
           bestMove = move;
        }
        if (value >= beta) {
           flag = 3;
          break;
        }
        if (value > alpha) {
           alpha = value;
           flag = 2;
           updatePrincipalVariation(ply, move);
        }
     }

     if (options.useTable) {
        // The slot is overwritten whatever depth it held. With no moves, best stays below every
        // real score and bestMove stays -1.
        storeTranspositionEntry(b, depth, best, flag, bestMove);
     }
     if (options.historyOrdering && bestMove != -1) {
        // History counts are kept per ply and per cell, and only the best move at each node is
        // credited.
        incrementMoveCounter(ply, bestMove);
     }

     if (ply == 0 && searched <= 1) {
        onlyOneMove = true;
     }

     return best;
  }

   private boolean isMateScore(int score) {
      // The threshold leaves 10000 plies of margin, so every win or loss value of one billion
      // minus ply is classed as a mate score.
      return score < -999990000 || score > 999990000;
  }

   private int ttIndex(long key) {
     // The mask clears the sign bit and the bits above it, so the remainder is a valid
     // non-negative index.
     long nonNeg = key & 0x7ffffffffffffffL;
      return (int) (nonNeg % options.tableSize);
  }

   private void storeTranspositionEntry(Board b, int depth, int score, int flag, int move) {
      long hash = b.getHash();
      int idx = ttIndex(hash);
      ttKeys[idx] = hash;
      ttDepths[idx] = depth;
      ttFlags[idx] = flag;
      ttScores[idx] = score;
      ttMoves[idx] = move;
  }

   private void incrementMoveCounter(int ply, int move) {
      moveCounters[ply][move] = moveCounters[ply][move] + 1;
  }

   private void clearPvLength(int ply) {
      pvLength[ply] = 0;
  }

   private void updatePrincipalVariation(int ply, int move) {
      // The line at this ply is the move followed by the child's line. The child cleared its
      // length on entry, so a leaf child adds nothing.
      int childCount = pvLength[ply + 1];
      pvLength[ply] = childCount + 1;
      pvTable[ply][0] = move;
      for(int i = 0; i < childCount; i++) {
         pvTable[ply][i + 1] = pvTable[ply + 1][i];
     }
  }

   private void copyPrincipalVariation() {
      lineLength = pvLength[0];
      for(int i = 0; i < lineLength; i++) {
         pvMoves[i] = pvTable[0][i];
     }
  }

}
