/*
 * Generic list helpers (varargs list builders, map, filter, left fold, indexed enumeration,
 * joining and flattening) sit alongside a bitset-based subset generator. getAllCombinations asks
 * getAllIdxes for every non-empty subset of n case indexes. Those subsets come from repeated
 * binary increment via CaseCombination.nextCombination and are then sorted by compareTo, larger
 * subsets first. A subset is dropped when some CaseMask in the optional CaseMaskList lies wholly
 * inside it; otherwise it becomes the list of elements at its set positions.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class LTSListUtils {

	
	/**
	 * Copies the arguments into a new list in argument order; calling with no arguments gives an
	 * empty list.
	 */
	@SafeVarargs
	public static <T> ArrayList<T> createArrayList(T...t) {
		ArrayList<T> list = new ArrayList<>();
		for ( T tt: t) {
			list.add(tt);
		}
		return list;
	}
	@SafeVarargs
	public static <T> LinkedList<T> createLinkedList(T...t) {
		LinkedList<T> list = new LinkedList<T>();
		for ( T tt: t) {
			list.add(tt);
		}
		return list;
	}
	
	/**
	 * Each result sits at the same position as its input, because the mapper runs in iteration
	 * order.
	 */
	public static <R, T, U extends T> ArrayList<R> map(Mapper<R, T> mapper, Iterable<U> values ){
		ArrayList<R> result = new ArrayList<R>();
		for(T t: values ){
			result.add(mapper.map(t));
		}
		return result;
	}

	public static <T, U extends T> ArrayList<U> filter(Filter<T> filter,Iterable<U> values){
		ArrayList<U> result = new ArrayList<U>();
		for(U t: values ){
			if(filter.filter(t)) result.add(t);			
		}
		return result;		
	}
	
	/**
	 * Left fold: reducing [1,2,3] with addition from 0 gives ((0+1)+2)+3 = 6, and empty values
	 * return accumulator unchanged.
	 */
	public static <R, T, U extends T> R reduce(Reducer<R, T> reducer, R accumulator, Iterable<U> values ){
		R result = accumulator;
		for(T v: values){
			result = reducer.reduce(result, v);
		}
		return result;		
	}
	

	
	public static class Enumerator<T>
	{
		public int i; 
		public T t;
		public Enumerator(int i, T t) {
			this.i = i;
			this.t = t;
		}
	}
	
	public static <T> ArrayList<Enumerator<T>> enumerate(Iterable<T> values) {
		return enumerate(values,0);
	}
	
	/**
	 * Numbers elements consecutively from start, so with start 1 the list [a,b] becomes
	 * (1,a),(2,b).
	 */
	public static <T> ArrayList<Enumerator<T>> enumerate(Iterable<T> values, int start){
		ArrayList<Enumerator<T>> result = new ArrayList<Enumerator<T>>();
		int i = start;
		for(T t: values ){
			result.add(new Enumerator<T>(i++, t));
		}
		return result;
	}
	
	public interface Reducer<R, T>{
		public R reduce(R accumulator, T value);
	}
	
	public interface Filter<T> {
		public boolean filter(T value);
	}
	
	public interface Mapper<R, T>{
		public R map(T value);
	}
	
	@Deprecated
	public static <T> String concat(Collection<T> collection, String symbol){
		final StringBuilder sb = new StringBuilder(1024);
		boolean start = true;
		for(final T t : collection){
			if(!start)
			  sb.append(symbol );
			sb.append(t);
			start = false;
		}
		return sb.toString();
	}
	

	private static  ArrayList<CaseCombination> getAllIdxes(Integer nCases) {
		
		final ArrayList<CaseCombination> retval = new ArrayList<CaseCombination>();
		
		CaseCombination c = new CaseCombination(nCases);
		c.includeCase(CaseCombination.FIRST);
		
		// Starting from bit 0 alone (value 1), 2^n − 1 increments visit values 1 through 2^n − 1,
		// which is each non-empty subset once. For nCases 0 the loop never runs.
		for(int i=0; i<Math.pow(2, nCases)-1; i++){
			retval.add(c);
			c = c.nextCombination(); 
		}
		// For n=2 the counting order {0},{1},{0,1} sorts to {0,1},{0},{1}.
		Collections.sort(retval);
		return retval;
	}

	public static final class CaseCombination implements Comparable<CaseCombination>{
		BitSet comb;
		public static final int FIRST = 0;
		public final int LAST;
		
		public CaseCombination(int ncases){ //represents case combination for ncases
			comb = new BitSet(ncases);
			LAST = ncases;
		}

		public CaseCombination(CaseCombination c) { //copy constructor
			comb = (BitSet) c.comb.clone();
			LAST = c.LAST;
		}

		public void includeCase(int index){
			comb.set(index);
		}
		
		public void excludeCase(int index){
			comb.clear(index);
		}
		
		public boolean isCaseIncluded(int index){
			return comb.get(index);
		}

		/**
		 * Binary increment on a copy: bits flip from index 0 upward while the receiver's bit was
		 * set (the carry), stopping after the first clear bit. For example, {0,1} (value 3)
		 * becomes {2} (value 4). The receiver itself is unchanged.
		 */
		public CaseCombination nextCombination(){
			CaseCombination next = new CaseCombination(this);
			boolean carry = true;
			int index = 0;
			while(index<=LAST && carry){
				carry = comb.get(index);
				next.comb.flip(index);
				index++;				
			}
			return next;
		}
		
		@Override
		public String toString(){
			final StringBuilder sb = new StringBuilder();
			for(int i=0; i<comb.length();i++){
				if(comb.get(i)){
				  sb.append("X");
				}else{
				  sb.append("_");
				}
			}
			return sb.toString();
		}

		@Override
		public int compareTo(CaseCombination o) {
			int card = o.comb.cardinality() - comb.cardinality();
			if(card != 0) return card; 	
			return this.comb.nextSetBit(0) - o.comb.nextSetBit(0);
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof CaseCombination){
				return this.comb.equals(((CaseCombination)obj).comb);
			}else{
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return comb.hashCode();
		}
	}

	public static class CaseMask{
		BitSet mask;
		public static final int FIRST = 0;
		public final int LAST;
		
		public CaseMask(int ncases){ //represents case mask for ncases
			mask = new BitSet(ncases);
			LAST = ncases;
		}
		
		public CaseMask(){ //case mask with LAST defaulting to 64
			mask = new BitSet();
			LAST = 64;
		}
		
		public void setCase(int index){
			mask.set(index);
		}
		
		/**
		 * True when the mask is a subset of c; an empty mask matches every combination.
		 */
		public boolean isMaskIncluded(CaseCombination c){
			BitSet tmp = (BitSet) mask.clone();
			tmp.and(c.comb);
			return tmp.cardinality() == mask.cardinality();
		}
				
		@Override
		public String toString(){
			final StringBuilder sb = new StringBuilder();
			for(int i=0; i<mask.length();i++){
				if(mask.get(i)){
				  sb.append("X");
				}else{
				  sb.append("_");
				}
			}
			return sb.toString();
		}
	}
	
	public static class CaseMaskList implements Iterable<CaseMask>{
			private ArrayList<CaseMask> list;
			
			public CaseMaskList() {
				list = new ArrayList<CaseMask>();
			}

			@Override
			public Iterator<CaseMask> iterator() {
				return list.iterator();
			}
			
			/**
			 * Returns true at the first matching mask; an empty list gives false.
			 */
			public boolean isAnyMaskIncluded(CaseCombination c){
				for(CaseMask mask : this){
					if(mask.isMaskIncluded(c)){
						return true;
					}
				}
				return false;
			}
			
			public void add(CaseMask cm){
				list.add(cm);
			}
			
			@Override
			public String toString() {
				return list.toString();			
			}
	}	
	
	/**
	 * Duplicates are judged by the collection's contains, hence by equals.
	 */
	public static <T> void  addUniquely(Collection<T> list, T value){
		if(!list.contains(value)){
			list.add(value);
		}
	}
	
	public static <T> ArrayList<ArrayList<T>> getAllCombinations(Collection<T> atomCases, CaseMaskList blackList){
		
		final ArrayList<ArrayList<T>> conditions = new ArrayList<ArrayList<T>>();
		for(CaseCombination combination: getAllIdxes(atomCases.size())){
			// With [a,b,c] and a mask {0,1}, the subsets holding both a and b are skipped. The
			// output is then [a,c],[b,c],[a],[b],[c].
			if( blackList != null && blackList.isAnyMaskIncluded(combination)) continue;
			final ArrayList<T> tmpList = new ArrayList<T>();
			int idx = 0;
			for(final T t:atomCases){
				if(combination.isCaseIncluded(idx)){
					tmpList.add(t);
				}
				idx++;
			}
			conditions.add(tmpList);
		}
		return conditions;
	}


	public static <T> ArrayList<T> flatten(
			ArrayList<ArrayList<T>> agentPortCtors) {
		
		return reduce(new Reducer<ArrayList<T>, ArrayList<T>>() {

			@Override
			public ArrayList<T> reduce(ArrayList<T> accumulator,
					ArrayList<T> v) {
				// The accumulator is cloned before appending, so no earlier accumulator is
				// modified. The result holds all inner elements in order.
				final ArrayList<T> r = (ArrayList<T>) accumulator.clone();
				r.addAll(v);
				return r;
			}
		}, new ArrayList<T>(), agentPortCtors );
		
	}
}
