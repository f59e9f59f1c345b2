/**
 * Signed fixed-point arithmetic on long values with 24 fraction bits, so 1.0 is 1 << 24. multiply
 * and divide shrink oversized operands together and then restore the scale. sine turns a radian
 * angle into degrees, folds it into -90..90 and evaluates an odd polynomial. cosine and toInt
 * build on these.
 */
public final class FixedMath {
	private static int fractionBits = 24;
	private static long one = 1L << fractionBits;
	private static long fractionMask = one - 1L;
	private static long zero = 0L;
	private static long[] sineTable =  {
		one,
		45605201L,
		123967790L,
		336979391L,
		916004956L,
	};
	private static long pi = 52707178L;

	public static long toFixed( long i ) {
		return i << fractionBits;
	}

	private static long max( long a, long b ) {
		return a >= b ? a : b;
	}

	public static long sine( long angle ) {
		long degrees = multiply( angle, divide( toFixed( 180L ), pi ) );

		long angle_mod_360;
		// Java's % keeps the dividend's sign, so a negative remainder is lifted by 360 into [0,
		// 360).
		if ( ( angle_mod_360 = degrees % toFixed( 360L ) ) < zero ) {
			angle_mod_360 += toFixed( 360L );

    }

		if ( angle_mod_360 < toFixed( 90L ) || angle_mod_360 >= toFixed( 270L ) ) {
			long signedAngle;
			if ( angle_mod_360 < toFixed( 90L ) ) {
				signedAngle = angle_mod_360;
			} else if ( angle_mod_360 >= toFixed( 180L ) && angle_mod_360 < toFixed( 360L ) ) {
				// The fourth quadrant becomes negative, e.g. 300 gives -(360 - 300) = -60.
				signedAngle = -( toFixed( 360L ) - angle_mod_360 );
			} else {
	  		signedAngle = angle_mod_360;
			}

	  	// Fraction of a quarter turn and its square for the polynomial approximation.
	  	long ratio = signedAngle / 90L;
	  	long ratioSquared = multiply( ratio, ratio );

		  	// Dividing fixed degrees by the plain integer 90 gives a fixed fraction, e.g. -60
		  	// becomes -2/3. The nested multiplies evaluate an odd polynomial in it by Horner's
		  	// rule.
		  	return multiply( multiply( multiply( multiply( -73190L, ratioSquared ) + 1333581L, ratioSquared ) - 10836755L, ratioSquared ) + 26353564, ratio );

		} else {
	  	// Reflection about 180 keeps the sine, e.g. 200 gives -20 and 100 gives 80.
	  	long reflectedAngle = toFixed( 180L ) - angle_mod_360;
			long ratio = reflectedAngle / 90L;
			long ratioSquared = multiply( ratio, ratio );
	  	return multiply( multiply( multiply( multiply( -73190L, ratioSquared ) + 1333581L, ratioSquared ) - 10836755L, ratioSquared ) + 26353564, ratio );
		}
	}

	public static long cosine( long angle ) {
		angle = pi / 2L - angle;
		return sine( angle );
	}

	public static long degreesToRadians( long angle ) {
		return divide( multiply( angle, pi ), toFixed( 180L ) );
	}

	private static long roundFixed( long value, int ignored ) {
		// Adds one half toward the sign of value. divide takes its integral-divisor path here: (5
		// << 24) / 10 = 1 << 23.
		return value + ( value < zero ? -( divide( toFixed( 5L ), toFixed( 10L ) ) ) : divide( toFixed( 5L ), toFixed( 10L ) ) );
	}

	private static long divide( long f1, long f2 ) {
		boolean negative = false;
		int fractionDivisor = fractionBits;
		if ( f2 == one ) {
  		return f1;
		}

		// An integral divisor, of either sign, needs only an integer division of f1, which keeps
		// the scale.
		if ( ( f2 & fractionMask ) == zero ) {
	  	return f1 / ( f2 >> fractionDivisor );
		}

		if ( f1 < zero && f2 > zero || f1 > zero && f2 < zero ) {
	  	negative = true;
		}
		if ( f1 < zero ) {
	  	f1 = -f1;
		}
		if ( f2 < zero ) {
	  	f2 = -f2;
		}
		do {
      // f1 << fractionDivisor must fit in 63 bits, so both magnitudes are halved, dropping low
      // bits, until it does.
      if ( max( f1, f2 ) < 1L << ( 63 - fractionDivisor ) ) {

				break;
	  	}

      f1 >>= 1;
      f2 >>= 1;
		  fractionDivisor--;
    }	while ( true );
		// Shifts back by the bits given up. For 3.0 / 1.5: ((3 << 24) << 24) / (3 << 23) = 2 <<
		// 24.
		long result = ( f1 << fractionDivisor ) / f2 << ( fractionBits - fractionDivisor );
		return negative ? -result : result;
	}

	public static long multiply( long f1, long f2 ) {
		boolean negative = false;
		int fractionBits2 = fractionBits;
		long mask = fractionMask;
		if ( ( f1 & mask ) == zero ) {
	  	return ( f1 >> fractionBits2 ) * f2;
		}

		if ( ( f2 & mask ) == zero ) {
	  	return f1 * ( f2 >> fractionBits2 );
		}

		if ( f1 < zero && f2 > zero || f1 > zero && f2 < zero ) {
	  	negative = true;
		}
		if ( f1 < zero ) {
	  	f1 = -f1;
		}
		if ( f2 < zero ) {
	  	f2 = -f2;
		}
		do {
      if ( max( f1, f2 ) < 1L << ( 63 - fractionBits2 ) ) {

				break;
	  	}

      f1 >>= 1;
      f2 >>= 1;
      mask >>= 1;
			fractionBits2--;
    }	while ( true );
		long lowProduct = ( f1 & mask ) * ( f2 & mask ) >> fractionBits2;
		long product;
		// Sums four partial products of the high and low parts, e.g. 1.5 * 1.5 = 1 + 0.25 + 0.5 +
		// 0.5. A negative sum of non-negative magnitudes means overflow.
		if ( ( product = ( ( f1 >> fractionBits2 ) * ( f2 >> fractionBits2 ) << fractionBits2 ) + lowProduct + ( ( f1 & ~mask ) * ( f2 & mask ) >> fractionBits2 ) + ( ( f1 & mask ) * ( f2 & ~mask ) >> fractionBits2 ) << ( fractionBits - fractionBits2 ) ) < zero ) {
		  throw new ArithmeticException( "Overflow" );
		}
		return negative ? -product : product;
	}

	public static int toInt( long i ) {
		if ( i < zero ) {
	  	// Rounds the magnitude half away from zero, so -2.5 gives -3.
	  	return -( ( int )( roundFixed( -i, 0 ) >> fractionBits ) );
		} else {
	  	return ( int )( roundFixed( i, 0 ) >> fractionBits );
    }
	}
}
