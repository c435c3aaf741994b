/*
 * Builds hash codes step by step. Each hash overload multiplies the running value by 37 through
 * processSeed and then adds one field's contribution, so a caller starts from SEED and passes the
 * result through one call per field. Float and double values become their raw bits and go through
 * the int and long overloads. Collections, maps and arrays fold in their size and elements through
 * the Object overload, which recurses into array elements. main shows this chaining on a local
 * class.
 */
package com.talriro.utility;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Collected methods which allow easy implementation of <tt>hashCode</tt>.</p>
 * 
 */
public class HashCodeUtil {

	/**
	 * An initial value for a <code>hashCode</code>, to which is added contributions
	 */
	public static final int SEED = 17;
	
	/**
	 * The running value is multiplied by this before every contribution, so field order changes
	 * the result: hash(SEED, true) = 37*17 + 1 = 630. Int overflow simply wraps, which does no
	 * harm to a hash value.
	 */
	private static final int PRIME_NUMBER = 37;

	/**
	 * booleans.
	 */
	public static int hash(int aSeed , boolean aBoolean) {
	    return processSeed(aSeed) + (aBoolean ? 1 : 0);
	}
	
	/**
	  * char.
	 */
	public static int hash( int aSeed , char aChar ) {
	    return processSeed(aSeed) + (int)aChar;
	}
	
	/**
	 * int.
	 */
	public static int hash( int aSeed , int aInt ) {
	    return processSeed(aSeed) + aInt;
	}
	
	/**
	 * long.
	 */
	public static int hash( int aSeed , long aLong ) {
	    // XOR-ing the high half into the low half lets both 32-bit words count before the cast
	    // keeps the low 32 bits; for example 1L<<32 becomes 0x100000001 and then casts to 1.
	    return processSeed(aSeed) + (int) ( aLong ^ (aLong >>> 32) );
	}
	
	/**
	 * float.
	 */
	public static int hash( int aSeed , float aFloat ) {
	    // Uses the raw bit pattern, so values with identical bits always hash alike.
	    return hash( aSeed , Float.floatToIntBits(aFloat) );
	}
	
	/**
	 * double.
	 */
	public static int hash( int aSeed , double aDouble ) {
	    return hash( aSeed , Double.doubleToLongBits(aDouble) );
	}
	
	/** 
	 * <code>collection</code> is a collection; size and elements contribute.
	 */
	public static int hash( int aSeed , Collection<?> collection ) {
	    int result = aSeed;
	    // A null collection adds 0, exactly as the size of an empty one would, so null and empty
	    // collections give the same hash.
	    if ( collection == null ) {
	      result = hash( result, 0 );  
	    } else {
	      result = hash( result, collection.size() ); 
	      Iterator<?> it = collection.iterator();
	      while ( it.hasNext() ) {
	        Object element = it.next(); 
	        // Elements have static type Object, so this picks the Object overload, which handles
	        // null elements and arrays; iteration order affects the result.
	        result = hash( result, element );
	      }
	    }
	    return result;
	  }

	/** 
	 * <code>map</code> is a map; size, keys and values contribute.
	 */
	public static int hash( int aSeed , Map<?,?> map ) {
	    int result = aSeed;
	    if ( map == null ) {
	      result = hash( result, 0 );  
	    } else {
	      result = hash( result, map.size() ); 
	      // Size, then all keys, then all values are folded in as separate passes; unlike
	      // collections, a null map (one step) hashes differently from an empty map (three steps).
	      result = hash( result, map.keySet() );
	      result = hash( result, map.values() );
	    }
	    return result;
	  }
	
	
	/** 
	 * <code>anObject</code> is a possibly-null object field, and possibly an array.
	 */
	public static int hash( int aSeed , Object anObject ) {
	    int result = aSeed ;
	    if ( anObject == null) {
	      result = hash(result, 0);
	    } else if ( !anObject.getClass().isArray() ) {
	      result = hash(result, anObject.hashCode());
	    } else {
	      // Array.get boxes primitive elements and nested arrays recurse; an empty array returns
	      // the seed unchanged, without even the multiply step.
	      int length = Array.getLength( anObject );
	      for ( int idx = 0; idx < length; ++idx ) {
	        Object item = Array.get(anObject, idx);
	        // recursive call!
	        result = hash(result, item);
	      }
	    }
	    return result;
	  }

	private static int processSeed( int aSeed ) {
	    return PRIME_NUMBER * aSeed;
	}

	
	/**
	 * a simple test
	 * @param args
	 */
	public static void main( String[] args ) {
		class A {
			private float f=23.4F;
			private double d=43.234;
			private List<String> l1=new ArrayList<>();
			
			private List<?> l2;
			
			public A( float aFloat , double aDouble ) {
				f = aFloat;
				d = aDouble;
				l1.add("1");
				l1.add("2");
			}
			
			 public int hashCode() {
				    int result = SEED;
				    result = hash( result , f );
				    result = hash( result , d );
				    result = hash( result, l1  );
				    // l2 is never assigned, and its static type List selects the Collection
				    // overload, which takes the null branch.
				    result = hash( result, l2  );
				    return result;
				  }
		}
		
		
		A a1 = new A( 2.5F , 3.4 );
		A a2 = new A( 2.5F , 3.4 );
		A a3 = new A( 2.7F , 3.4 );
		
		// a1 and a2 print the same value; a3 differs only in its float, so its value differs.
		System.out.println(a1.hashCode());
		System.out.println(a2.hashCode());
		System.out.println(a3.hashCode());
		
	}
	
}
