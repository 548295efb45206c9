/*
 * Scores a board for the side to move in a game where lines of winLength stones win and a turn may
 * place several stones. Won, lost and provably winning positions score near plus or minus one
 * billion, and everything else scores 0. score first checks finished lines and lines that can be
 * finished this turn, then uses collectLines to count the opponent's disjoint threats. When turns
 * have at most two stones, it searches for threat sequences. That search keeps a table of groups
 * in parallel arrays: each group holds the player's stones and the cells where the opponent
 * answers, chained to a parent. findWinningPlacement and mergeGroups extend and combine groups,
 * writing stones onto the board temporarily and clearing them to -1 afterwards.
 */
package quanovex.biz.tictactoe.ai2;

import java.util.ArrayList;

public class MoveSearcher
{
	/**
	 * Group indices of the two chains being merged, root first: listA ends in the group that gets
	 * copied, and listB ends in the group it is attached to.
	 */
	int[] listA;
	int[] listB;
	/**
	 * Per-cell scratch for hasConflict: 0 untouched, 1 a stone of the first chain, 2 a stone of
	 * the second, 3 a cell where the opponent answers.
	 */
	int[] marks;

	/**
	 * depth moves the win and loss values so nearer wins score higher and nearer losses lower, and
	 * capacity sizes the group table. The order is: won, then a line finished this turn, then a
	 * search win, with search wins through longer group chains scoring lower.
	 */
	public int score(Board b,int depth,int capacity)
	{
		// 0 is the neutral result, returned whenever nothing is proved.
		int value=0;
		int player=b.getTurn();
		int opponent=b.opponent(player);
		// Stones still to place in the current turn; the game's first turn uses its own allowance.
		int remaining;
		if(b.getTurnNumber()==0)
			remaining=b.movesPerFirstTurn-b.getMovesInTurn();
		else
			remaining=b.movesPerTurn-b.getMovesInTurn();

		// hasForcedMove reports a line the player can finish with the stones left, which scores
		// just below a finished win; for example depth 2 and remaining 1 give 999999997.
		if(b.hasWinner(player))
			value=1000000000-depth;
		else if(b.hasWinner(opponent))
			value=-1000000000+depth;
		else if(hasForcedMove(b,player,remaining))
			value=1000000000-depth-remaining;
		else
		{
			// Each disjoint opponent threat needs its own blocking stone, so more threats than
			// stones left means the position is lost.
			int lineCount=collectLines(b,opponent);
			// Example of the loss value: remaining 1, depth 3 and movesPerTurn 2 give
			// 1-1000000000+3+2 = -999999994. The threat search runs only when the opponent has no
			// such threats and neither movesPerTurn nor remaining exceeds 2; otherwise value stays
			// 0.
			if(lineCount>remaining)
				value=remaining+(-1000000000+depth)+b.movesPerTurn;
			else if(lineCount>0||b.movesPerTurn>2||remaining>2)
			{
			}
			else
			{
				reset(b,capacity);
				// Root search with parent -1: a placement that leaves more disjoint threats than
				// the opponent can block in one turn wins outright.
				if(findWinningPlacement(b,player,remaining,-1))
					value=1000000000-depth-remaining-b.movesPerTurn*2;
				else
				{
					// index walks groups to extend and index2 walks groups to merge. Both keep
					// advancing across outer passes, so groups appended by either step are handled
					// on a later pass. index2 starts at 1 because mergeGroups needs a
					// lower-numbered partner.
					int index=0;
					int index2=1;
					// alternate between extending single groups and merging pairs of groups until no new groups appear
					while(index<groupCount)
					{
						while(index<groupCount)
						{
							int subIndex=index;
							index++;
							if(groupActive[subIndex])
							{
								// Writes the whole chain of stones and answers onto the board,
								// root first, so the checks below see the position this group
								// reaches.
								markGroup(b,player,subIndex);
								// If the opponent has already won or can finish a line next turn,
								// the group leads nowhere; it is cleared and deactivated so it is
								// never extended or merged.
								if(b.hasWinner(opponent)||hasForcedMove(b,opponent,b.movesPerTurn))
								{
									unmarkGroup(b,player,subIndex);
									groupActive[subIndex]=false;
								}
								else
								{
									// Searches a full turn of stones touching this group; groups
									// recorded here become children of subIndex.
									boolean found=findWinningPlacement(b,player,b.movesPerTurn,subIndex);

									// The board must be restored before returning or moving on,
									// since later groups write their own chains onto it.
									unmarkGroup(b,player,subIndex);
									// Deeper chains score lower: depth 0, remaining 1,
									// movesPerTurn 1 and groupDepth 2 give 1000000000-0-1-6. A
									// full table ends the search with the neutral 0.
									if(found)
										return 1000000000-depth-remaining-b.movesPerTurn*2*(groupDepth[subIndex]+1);
									else if(groupCount>=groupActive.length-1)
										return value;
								}
							}
						}
						while(index2<groupCount)
						{
							int subIndex2=index2;
							index2++;
							if(groupActive[subIndex2])
							{
								// Every active group is offered as a partner; mergeGroups rejects
								// pairs where i is not below subIndex2.
								for(int i=0;i<groupCount;i++)
									if(groupActive[i])
									{
										mergeGroups(b,player,i,subIndex2);
										if(groupCount>=groupActive.length-1)
											return value;
									}
							}
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * Allocates the chain lists once per board size and reuses them on later calls.
	 */
	private void ensureBuffers(Board b)
	{
		if(listA==null||listA.length!=b.cellCount)
			listA=new int[b.cellCount];
		if(listB==null||listB.length!=b.cellCount)
			listB=new int[b.cellCount];
	}

	/**
	 * Combines two groups whose stones share an open line. A copy of g2's own stones and answers
	 * is appended with g1's chain as its parent, through an inactive bridge group when g2 has
	 * ancestors, so marking the copy plays both sequences. Nothing is added when a group is
	 * inactive or forced, both are merge results, the stones are not close, the cells conflict, or
	 * the combined position lets the opponent win or finish a line.
	 */
	private void mergeGroups(Board b,int player,int g1,int g2)
	{
		int i, index;

		if(!groupActive[g1]||!groupActive[g2])
			return;
		// A merge may append a bridge and the merged group. Keeping groupCount at most length-2
		// lets the second one land at index length-1.
		if(g1>=g2||groupCount>=groupActive.length-1)
			return;
		// groupSource is -1 except on merge results, so two merge results are never combined.
		if(groupSource[g1]!=-1&&groupSource[g2]!=-1)
			return;
		if(groupForced[g1]||groupForced[g2])
			return;

		// After the swap, g1 is the one that may be a merge result and g2 is not.
		if(groupSource[g2]!=-1)
		{
			int temp=g2;
			g2=g1;
			g1=temp;
		}

		// A merge result is only combined with groups numbered above the group it was copied from.
		if(groupSource[g1]>=g2)
			return;

		// Some stone of each group must lie near the other on a line open for the player, as
		// canMerge decides.
		boolean anyClose=false;
		for(i=0;i<groupCellCount[g2]&&!anyClose;i++)
			for(int j=0;j<groupCellCount[g1]&&!anyClose;j++)
				if(canMerge(b,player,groupCells[g2][i],groupCells[g1][j]))
					anyClose=true;

		if(!anyClose)
			return;

		int count1=0;
		int count2=0;

		ensureBuffers(b);

		// collect the parent chains of both groups, root first
		index=g2;
		// Follows parent links up to -1, the root marker; the lists are reversed below so index 0
		// is the root and the last entry is the group itself.
		while(index>=0)
		{
			listA[count1]=index;
			index=groupParent[index];
			count1++;
		}
		index=g1;
		while(index>=0)
		{
			listB[count2]=index;
			index=groupParent[index];
			count2++;
		}
		reverse(listA,count1);
		reverse(listB,count2);

		// Rejects chains whose cells overlap in a way that cannot be played, or whose combined
		// position lets the opponent win or finish a line within one turn.
		if(hasConflict(b,count1,count2)||isBlocked(b,player,b.opponent(player),count1,count2))
			return;

		int totalCells=0;
		int totalLines=0;

		// Totals cover g2's ancestors, not g2 itself, plus all of g1's chain; g2's own cells go
		// into the merged group below.
		for(i=0;i<count1-1;i++)
		{
			index=listA[i];
			totalCells+=groupCellCount[index];
			totalLines+=groupLineCount[index];
		}
		for(i=0;i<count2;i++)
		{
			index=listB[i];
			totalCells+=groupCellCount[index];
			totalLines+=groupLineCount[index];
		}

		int startIndex=0;
		// The bridge flattens g2's ancestors and g1's chain into one inactive root. Its depth
		// counts those groups: g2 depth 2 and g1 depth 1 give bridge depth 2, so the merged group
		// gets depth 3.
		if(count1>1)
		{
			int bridge=groupCount;
			groupValue[groupCount]=b.movesPerTurn;
			groupCellCount[groupCount]=totalCells;
			groupCells[groupCount]=new int[totalCells];
			int cellIndex=0;
			for(i=0;i<count1-1;i++)
			{
				index=listA[i];
				for(int j=0;j<groupCellCount[index];j++,cellIndex++)
					groupCells[groupCount][cellIndex]=groupCells[index][j];
			}
			for(i=0;i<count2;i++)
			{
				index=listB[i];
				for(int j=0;j<groupCellCount[index];j++,cellIndex++)
					groupCells[groupCount][cellIndex]=groupCells[index][j];
			}
			groupLineCount[groupCount]=totalLines;
			groupLines[groupCount]=new int[totalLines];
			int lineIndex=0;
			for(i=0;i<count1-1;i++)
			{
				index=listA[i];
				for(int j=0;j<groupLineCount[index];j++,lineIndex++)
					groupLines[groupCount][lineIndex]=groupLines[index][j];
			}
			for(i=0;i<count2;i++)
			{
				index=listB[i];
				for(int j=0;j<groupLineCount[index];j++,lineIndex++)
					groupLines[groupCount][lineIndex]=groupLines[index][j];
			}
			groupParent[groupCount]=-1;
			groupDepth[groupCount]=groupDepth[listA[count1-1]]+groupDepth[listB[count2-1]]-1;
			groupSource[groupCount]=-1;
			groupActive[groupCount]=false;
			groupCount++;
			startIndex=bridge;
		}
		else
			startIndex=listB[count2-1];

		// The merged group copies g2's own stones and answers, hangs under the bridge or g1, and
		// records g2 as its source.
		groupValue[groupCount]=b.movesPerTurn;
		i=listA[count1-1];
		groupCellCount[groupCount]=groupCellCount[i];
		groupCells[groupCount]=new int[groupCellCount[i]];
		for(int j=0;j<groupCellCount[i];j++)
			groupCells[groupCount][j]=groupCells[i][j];
		groupLineCount[groupCount]=groupLineCount[i];
		groupLines[groupCount]=new int[groupLineCount[i]];
		for(int j=0;j<groupLineCount[i];j++)
			groupLines[groupCount][j]=groupLines[i][j];
		groupParent[groupCount]=startIndex;
		groupDepth[groupCount]=groupDepth[startIndex]+1;
		groupSource[groupCount]=listA[count1-1];
		count1--;
		groupForced[groupCount]=groupForced[listA[count1]]||groupForced[listB[count2-1]];
		groupActive[groupCount]=true;
		groupCount++;
	}

	/**
	 * True when index2 lies on some line through index1 that holds none of the other side's
	 * stones, and the two cells are on a row, column or diagonal less than winLength-1 apart; with
	 * winLength 5 they may be up to 3 apart. b.lineCounts is the board's per-cell count, not this
	 * class's field.
	 */
	private boolean canMerge(Board b,int player,int index1,int index2)
	{
		int dx=b.colOf(index2)-b.colOf(index1);
		int dy=b.rowOf(index2)-b.rowOf(index1);
		if(dx<0) dx=-dx;
		if(dy<0) dy=-dy;
		if(dx>=b.winLength-1||dy>=b.winLength-1)
			return false;
		if(dx!=0&&dy!=0&&dx!=dy)
			return false;
		if(index1==index2)
			return false;
		for(int i=0;i<b.lineCounts[index1];i++)
		{
			LineNode line=b.cellLines[index1][i];
			if(player==0&&line.countB>0)
				continue;
			if(player==1&&line.countA>0)
				continue;
			if(b.isOnLine(line,index2))
				return true;
		}
		return false;
	}

	/**
	 * Reverses the first count entries in place and leaves later entries as they are.
	 */
	private void reverse(int[] list,int count)
	{
		for(int i=0;i<count/2;i++)
		{
			int otherIndex=count-1-i;
			int temp=list[otherIndex];
			list[otherIndex]=list[i];
			list[i]=temp;
		}
	}

	/**
	 * Looks for cells the combined sequence would use twice. Conflicts are a second-chain stone on
	 * a first-chain answer cell, or a second-chain answer cell on any cell already marked,
	 * including the second chain's own cells.
	 */
	private boolean hasConflict(Board b,int count1,int count2)
	{
		if(marks==null||marks.length!=b.cellCount)
			marks=new int[b.cellCount];
		for(int i=0;i<marks.length;i++)
			marks[i]=0;

		for(int i=0;i<count1;i++)
		{
			int index=listA[i];
			for(int j=0;j<groupCellCount[index];j++)
			{
				marks[groupCells[index][j]]=1;
			}
			for(int j=0;j<groupLineCount[index];j++)
			{
				marks[groupLines[index][j]]=3;
			}
		}
		for(int i=0;i<count2;i++)
		{
			int otherIndex=listB[i];
			for(int j=0;j<groupCellCount[otherIndex];j++)
			{
				int cellIndex=groupCells[otherIndex][j];
				if(marks[cellIndex]==3)
					return true;
				marks[cellIndex]=2;
			}
			for(int j=0;j<groupLineCount[otherIndex];j++)
			{
				int cellIndex=groupLines[otherIndex][j];
				if(marks[cellIndex]!=0)
					return true;
				marks[cellIndex]=3;
			}
		}
		return false;
	}

	/**
	 * Writes both chains onto the board, stones as player and answer cells as opponent, and tests
	 * for an opponent win or a line the opponent can finish in a full turn. It then sets every
	 * touched cell back to -1, which matches the board only if those cells were empty before.
	 */
	private boolean isBlocked(Board b,int player,int opponent,int count1,int count2)
	{
		int i, j;

		for(i=0;i<count1;i++)
		{
			int index=listA[i];
			for(j=0;j<groupCellCount[index];j++)
				b.setCell(groupCells[index][j],player);
			for(j=0;j<groupLineCount[index];j++)
				b.setCell(groupLines[index][j],opponent);
		}
		for(i=0;i<count2;i++)
		{
			int otherIndex=listB[i];
			for(j=0;j<groupCellCount[otherIndex];j++)
				b.setCell(groupCells[otherIndex][j],player);
			for(j=0;j<groupLineCount[otherIndex];j++)
				b.setCell(groupLines[otherIndex][j],opponent);
		}

		boolean blocked=b.hasWinner(opponent)||hasForcedMove(b,opponent,b.movesPerTurn);

		for(i=0;i<count1;i++)
		{
			int index=listA[i];
			for(j=0;j<groupCellCount[index];j++)
				b.setCell(groupCells[index][j],-1);
			for(j=0;j<groupLineCount[index];j++)
				b.setCell(groupLines[index][j],-1);
		}
		for(i=0;i<count2;i++)
		{
			int otherIndex=listB[i];
			for(j=0;j<groupCellCount[otherIndex];j++)
				b.setCell(groupCells[otherIndex][j],-1);
			for(j=0;j<groupLineCount[otherIndex];j++)
				b.setCell(groupLines[otherIndex][j],-1);
		}
		return blocked;
	}

	/**
	 * Cells placed so far in the current findWinningPlacement recursion, pathLength of them; they
	 * are copied into a group when a placement is recorded.
	 */
	private int[] path;
	/**
	 * Groups occupy slots 0 to groupCount-1 of the parallel arrays below, which reset sizes to
	 * capacity.
	 */
	private int groupCount;
	/**
	 * Threat count per group: the disjoint lines found by a search, movesPerTurn for merges, and 1
	 * for single-stone threats.
	 */
	private int[] groupValue;
	private int[] groupCellCount;
	/**
	 * groupLines holds the cells where the opponent answers after the group's stones.
	 */
	private int[] groupLineCount;
	private int[][] groupCells;
	private int[][] groupLines;
	/**
	 * Parent group index, or -1 for a root; marking a group plays its parents first.
	 */
	private int[] groupParent;
	/**
	 * Number of groups in the chain up to and including this one.
	 */
	private int[] groupDepth;
	/**
	 * -1, except on a merged group, where it names the group whose stones were copied.
	 */
	private int[] groupSource;
	/**
	 * Set on single-stone threats from addLineThreats and inherited by their children; such groups
	 * are never merged.
	 */
	private boolean[] groupForced;
	/**
	 * False for bridge groups and for groups whose position lets the opponent win; only active
	 * groups are extended or merged.
	 */
	private boolean[] groupActive;

	/**
	 * Recursing before writing places stones from the root down; unmarkGroup clears in the reverse
	 * order, writing -1 to every cell.
	 */
	private void markGroup(Board b,int player,int index)
	{
		int i, count;

		if(groupParent[index]>=0)
			markGroup(b,player,groupParent[index]);

		int opponent=b.opponent(player);

		count=groupCellCount[index];
		int[] array=groupCells[index];
		for(i=0;i<count;i++)
		{
			b.setCell(array[i],player);
		}
		count=groupLineCount[index];
		array=groupLines[index];
		for(i=0;i<count;i++)
		{
			b.setCell(array[i],opponent);
		}
	}

	private void unmarkGroup(Board b,int player,int index)
	{
		int i, count;

		count=groupCellCount[index];
		int[] array=groupCells[index];
		for(i=0;i<count;i++)
		{
			b.setCell(array[i],-1);
		}
		count=groupLineCount[index];
		array=groupLines[index];
		for(i=0;i<count;i++)
		{
			b.setCell(array[i],-1);
		}
		if(groupParent[index]>=0)
			unmarkGroup(b,player,groupParent[index]);
	}

	/**
	 * Arrays are reallocated only when capacity or movesPerTurn changes; old contents are not
	 * cleared, since each group slot is fully written when created.
	 */
	private void reset(Board b,int capacity)
	{
		pathLength=0;
		if(path==null||path.length!=b.movesPerTurn)
			path=new int[b.movesPerTurn];

		groupCount=0;
		if(groupValue==null||groupValue.length!=capacity)
			groupValue=new int[capacity];
		if(groupCellCount==null||groupCellCount.length!=capacity)
			groupCellCount=new int[capacity];
		if(groupLineCount==null||groupLineCount.length!=capacity)
			groupLineCount=new int[capacity];
		if(groupCells==null||groupCells.length!=capacity)
			groupCells=new int[capacity][];
		if(groupLines==null||groupLines.length!=capacity)
			groupLines=new int[capacity][];
		if(groupParent==null||groupParent.length!=capacity)
			groupParent=new int[capacity];
		if(groupDepth==null||groupDepth.length!=capacity)
			groupDepth=new int[capacity];
		if(groupSource==null||groupSource.length!=capacity)
			groupSource=new int[capacity];
		if(groupForced==null||groupForced.length!=capacity)
			groupForced=new boolean[capacity];
		if(groupActive==null||groupActive.length!=capacity)
			groupActive=new boolean[capacity];
	}

	/**
	 * Places remaining stones for player, singly on lines one stone short of being finishable
	 * within a turn or as neighbouring pairs on lines two short. When no stones are left, it
	 * records the placed cells as a group if they leave at least movesPerTurn disjoint threats.
	 * Returns true once a placement leaves more disjoint threats than the opponent can block in
	 * one turn. With parentIndex set, only lines touching that group are tried.
	 */
	private boolean findWinningPlacement(Board b,int player,int remaining,int parentIndex)
	{
		int i;

		if(groupCount>=groupActive.length-1)
			return false;
		if(remaining==0)
		{
			// Example: with movesPerTurn 2, three disjoint threats record a group with value 3 and
			// return true; exactly two record it but return false.
			int lineCount=collectLines(b,player);
			if(lineCount<b.movesPerTurn)
				return false;

			groupValue[groupCount]=lineCount;

			groupCellCount[groupCount]=pathLength;
			groupCells[groupCount]=new int[pathLength];
			for(i=0;i<pathLength;i++)
				groupCells[groupCount][i]=path[i];

			groupLineCount[groupCount]=0;
			// Sized for every cell of every selected line; only cells not held by player are
			// written, and groupLineCount counts them.
			groupLines[groupCount]=new int[b.winLength*lineCount];
			for(i=0;i<lineCount;i++)
			{
				LineNode line=selectedLines[i];
				for(int j=0;j<b.winLength;j++)
				{
					int cellIndex=line.start+line.step*j;
					if(b.getCellState(cellIndex)==player)
						continue;
					int writeIndex=groupLineCount[groupCount]++;
					groupLines[groupCount][writeIndex]=cellIndex;
				}
			}
			groupParent[groupCount]=parentIndex;
			groupDepth[groupCount]=(parentIndex>=0 ? groupDepth[parentIndex]+1 : 1);
			groupSource[groupCount]=-1;
			groupForced[groupCount]=(parentIndex>=0 ? groupForced[parentIndex] : false);
			groupActive[groupCount]=true;
			groupCount++;
			return lineCount>b.movesPerTurn;
		}
		else
		{
			ArrayList<LineNode> lineList=new ArrayList<LineNode>();
			// usedSingles skips cells already tried from an earlier line, so a shared cell is
			// searched only once.
			boolean[] usedSingles=new boolean[b.cellCount];

			// lines that need one more stone
			int stoneCount=b.winLength-b.movesPerTurn-1;
			LineNode head=b.lineHeads[player][stoneCount];
			LineNode line=head.next;
			lineList.clear();
			while(line!=null)
			{
				lineList.add(line);
				line=line.next;
			}
			int count=lineList.size();
			for(i=0;i<count;i++)
			{
				line=lineList.get(i);
				if(parentIndex>=0&&!touchesGroup(b,line,parentIndex))
					continue;
				for(int j=0;j<b.winLength;j++)
				{
					int cellIndex=line.start+line.step*j;
					if(b.getCellState(cellIndex)!=-1||usedSingles[cellIndex])
						continue;
					path[pathLength++]=cellIndex;
					b.setCell(cellIndex,player);
					boolean found=findWinningPlacement(b,player,remaining-1,parentIndex);
					b.setCell(cellIndex,-1);
					pathLength--;
					usedSingles[cellIndex]=true;
					if(found)
						return true;
				}
			}

			if(remaining>=2)
			{
				// lines that need two more stones, placed as neighbouring pairs
				boolean[] usedPairs=new boolean[b.winLength*4*b.cellCount];
				stoneCount=b.winLength-b.movesPerTurn-2;
				head=b.lineHeads[player][stoneCount];
				line=head.next;
				lineList.clear();
				while(line!=null)
				{
					lineList.add(line);
					line=line.next;
				}
				count=lineList.size();
				for(i=0;i<count;i++)
				{
					line=lineList.get(i);
					if(parentIndex>=0&&!touchesGroup(b,line,parentIndex))
						continue;
					for(int j=0;j<b.winLength;j++)
					{
						int cellIndex=line.start+line.step*j;
						if(b.getCellState(cellIndex)!=-1||usedSingles[cellIndex])
							continue;
						path[pathLength++]=cellIndex;
						b.setCell(cellIndex,player);
						boolean found=false;
						// Only the next cell along the line is paired, since k stops at j+1.
						// usedPairs keys a pair by first cell, direction and offset, so the same
						// pair met on another line is not retried.
						for(int k=j+1;k<j+2&&k<b.winLength;k++)
						{
							int otherIndex=line.start+line.step*k;
							int pairIndex=(cellIndex*4*b.winLength)+(b.lineDirection(line)*b.winLength)+(k-j);
							if(b.getCellState(otherIndex)!=-1||usedSingles[otherIndex]||usedPairs[pairIndex])
								continue;
							path[pathLength++]=otherIndex;
							b.setCell(otherIndex,player);
							found=findWinningPlacement(b,player,remaining-2,parentIndex);
							b.setCell(otherIndex,-1);
							pathLength--;
							usedPairs[pairIndex]=true;
							if(found)
								break;
						}
						b.setCell(cellIndex,-1);
						pathLength--;
						if(found)
							return true;
					}
				}
			}

			// When no placement wins, single stones that build an open threat are added as forced
			// groups under the same parent.
			addLineThreats(b,player,parentIndex);
		}
		return false;
	}

	// only for one move per turn and five in a row: records single stones that build an open threat
	private void addLineThreats(Board b,int player,int parentIndex)
	{
		// Adds nothing if the opponent's line list at index 3 is non-empty; otherwise it scans the
		// player's lines from list 2 and records a free cell when a stone there matches a pattern.
		int i, j, k, l;

		if(groupCount>=groupActive.length-1)
			return;

		if(b.movesPerTurn!=1||b.movesPerFirstTurn!=1||b.winLength!=5)
			return;

		int stoneCount=b.winLength-b.movesPerTurn-1;
		int opponent=b.opponent(player);
		LineNode head=b.lineHeads[opponent][stoneCount];
		if(head.next!=null)
			return;

		LineNode line;
		ArrayList<LineNode> lineList;

		head=b.lineHeads[player][stoneCount-1];
		line=head.next;
		lineList=new ArrayList<LineNode>();
		while(line!=null)
		{
			lineList.add(line);
			line=line.next;
		}

		// freeListLocal holds up to three cells, the most 'c' entries any pattern has; placements
		// indexes 0 and 6 are the cells just outside the line.
		int[] freeListLocal=new int[3];
		int[] placements=new int[7];
		boolean[] usedSingles=new boolean[b.cellCount];
		int count=lineList.size();
		for(i=0;i<count;i++)
		{
			line=lineList.get(i);
			if(parentIndex>=0&&!touchesGroup(b,line,parentIndex))
				continue;
			// the line's cells plus one cell beyond each end
			for(j=0;j<7;j++)
				placements[j]=b.getCellState(line.start+(j-1)*line.step);
			// Skips lines whose end cells are taken or that are closed beyond both ends.
			if(placements[1]!=-1||placements[5]!=-1||(placements[0]!=-1&&placements[6]!=-1))
				continue;

			for(j=1;j<6;j++)
			{
				if(placements[j]!=-1||usedSingles[line.start+(j-1)*line.step])
					continue;
				// The trial stone goes only into placements, never onto the board, and is removed
				// before the next cell.
				placements[j]=player;
				int freeCount=0;
				boolean match=false;
				for(k=0;k<patterns.length&&!match;k++)
				{
					// freeCount restarts for each pattern, so after a match it counts only that
					// pattern's 'c' cells.
					freeCount=0;
					boolean matched=true;
					for(l=0;l<patterns[k].length&&matched;l++)
					{
						if(patterns[k][l]=='c')
						{
							matched=placements[l]==-1;
							if(matched)
								freeListLocal[freeCount++]=line.start+(l-1)*line.step;
						}
						else if(patterns[k][l]=='x')
							matched=placements[l]==player;
						else if(patterns[k][l]=='?')
						{
						}
						else if(patterns[k][l]=='o')
							matched=(placements[l]==opponent||placements[l]==2);
						else if(patterns[k][l]=='.')
							matched=placements[l]==-1;
					}
					if(matched)
						match=true;
				}
				placements[j]=-1;
				if(!match)
					continue;
				// Each match becomes a one-stone group whose answer cells are the matched 'c'
				// cells.
				groupValue[groupCount]=1;
				groupCellCount[groupCount]=1;
				groupCells[groupCount]=new int[1];
				groupCells[groupCount][0]=line.start+(j-1)*line.step;
				groupLineCount[groupCount]=freeCount;
				groupLines[groupCount]=new int[freeCount];
				for(k=0;k<freeCount;k++)
					groupLines[groupCount][k]=freeListLocal[k];
				groupParent[groupCount]=parentIndex;
				groupDepth[groupCount]=(parentIndex>=0 ? groupDepth[parentIndex]+1 : 1);
				groupSource[groupCount]=-1;
				groupActive[groupCount]=true;
				groupForced[groupCount]=true;
				groupCount++;
				usedSingles[line.start+(j-1)*line.step]=true;
				if(groupCount>=groupActive.length-1)
					return;
			}
		}
	}

	/**
	 * True when any stone of the group lies on the line.
	 */
	private boolean touchesGroup(Board b,LineNode line,int groupIndex)
	{
		boolean result=false;
		int count=groupCellCount[groupIndex];
		int[] cells=groupCells[groupIndex];
		for(int i=0;i<count;i++)
			if(b.isOnLine(line,cells[i]))
			{
				result=true;
				break;
			}
		return result;
	}

	/**
	 * Lines chosen by the last collectLines call, with its return value giving how many are valid;
	 * findWinningPlacement reads them right after calling it.
	 */
	private LineNode[] selectedLines;

	// picks lines whose free cells do not overlap, returns how many were selected
	private int collectLines(Board b,int player)
	{
		// Gathers each player line finishable within a turn and counts, per free cell, how many of
		// them use it. Each pass drops a line that touches a claimed cell and lowers its counts.
		// It selects a line with at most one shared free cell and claims its free cells as -1. Any
		// other line waits for the next pass.
		int count=0;

		if(b.winLength>b.movesPerTurn)
		{
			resetScratch(b);

			int index=b.winLength-1;

			count=0;
			while(index>=b.winLength-b.movesPerTurn)
			{
				LineNode head=b.lineHeads[player][index];
				LineNode line=head.next;
				while(line!=null)
				{
					lineScratch[count++]=line;
					for(int j=0;j<b.winLength;j++)
					{
						int cellIndex=line.start+line.step*j;
						if(b.getCellState(cellIndex)==-1)
							lineCounts[cellIndex]++;
					}
					line=line.next;
				}
				index--;
			}

			int lineCount=count;
			count=0;
			while(lineCount>0)
			{
				int newIndex=0;
				for(int i=0;i<lineCount;i++)
				{
					LineNode line=lineScratch[i];

					int lineType=0;
					for(index=0;index<b.winLength;index++)
					{
						int cellIndex=line.start+line.step*index;
						if(b.getCellState(cellIndex)==-1)
						{
							if(lineCounts[cellIndex]<0)
							{
								lineType=-1;
								break;
							}
							if(lineCounts[cellIndex]>1)
							{
								// Example: two lines sharing exactly one free cell both have
								// lineType 1; the first is selected and claims that cell, so the
								// second sees -1 and is dropped, giving 1.
								lineType++;
								if(lineType>1)
									break;
							}
						}
					}

					if(lineType==-1)
					{
						for(index=0;index<b.winLength;index++)
						{
							int cellIndex=line.start+line.step*index;
							if(b.getCellState(cellIndex)==-1)
								lineCounts[cellIndex]--;
						}
					}
					else if(lineType<=1)
					{
						for(index=0;index<b.winLength;index++)
						{
							int cellIndex=line.start+line.step*index;
							if(b.getCellState(cellIndex)==-1)
								lineCounts[cellIndex]=-1;
						}
						selectedLines[count++]=line;
					}
					else
						lineScratch[newIndex++]=line;
				}
				// If a pass selects and drops nothing, the last waiting line is taken anyway, so
				// each pass shrinks the list and the loop ends.
				if(lineCount==newIndex)
				{
					LineNode line=lineScratch[lineCount-1];
					for(index=0;index<b.winLength;index++)
					{
						int cellIndex=line.start+line.step*index;
						if(b.getCellState(cellIndex)==-1)
							lineCounts[cellIndex]=-1;
					}
					selectedLines[count++]=line;
					newIndex--;
				}
				lineCount=newIndex;
			}
		}
		return count;
	}

	/**
	 * True when some player line holds at least winLength-remaining stones, checking list indexes
	 * from winLength-remaining up to winLength-1; winLength 5 with remaining 2 checks indexes 3
	 * and 4. When remaining reaches winLength, a non-empty free list is enough.
	 */
	private boolean hasForcedMove(Board b,int player,int remaining)
	{
		int index=b.winLength-remaining;
		if(index<1)
		{
			if(b.freeHead.next!=null)
				return true;
			index=1;
		}
		while(index>=1&&index<b.winLength)
		{
			if(b.lineHeads[player][index].next!=null)
				return true;
			index++;
		}
		return false;
	}

	/**
	 * Lines still waiting for selection during collectLines.
	 */
	private LineNode[] lineScratch;
	/**
	 * Per free cell: how many collected lines use it, or -1 once a selected line claims it.
	 */
	private int[] lineCounts;

	// c: free cell to defend, x: own stone, o: opponent stone or edge, .: free, ?: any
	char[][] patterns =
	{
		{'c','x','x','c','x','c','?'},
		{'c','x','c','x','x','c','?'},
		{'.','c','x','x','x','c','.'},
		{'o','c','x','x','x','c','c'},
		{'c','c','x','x','x','c','o'}};

	/**
	 * The line scratch arrays are sized to the lines array, which bounds how many lines can be
	 * collected at once.
	 */
	private void resetScratch(Board b)
	{
		if(lineScratch==null||lineScratch.length!=b.lines.length)
			lineScratch=new LineNode[b.lines.length];
		if(selectedLines==null||selectedLines.length!=b.lines.length)
			selectedLines=new LineNode[b.lines.length];
		if(lineCounts==null||lineCounts.length!=b.cellCount)
			lineCounts=new int[b.cellCount];
		// collectLines only increments these counts, so they must start at zero on every call.
		for(int i=0;i<b.cellCount;i++)
			lineCounts[i]=0;
	}

	private int pathLength;
}
