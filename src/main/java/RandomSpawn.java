import java.util.Random;

public class RandomSpawn {
	public int type;
	public static final int KIND_COUNT = 7;
	public int baseY;
	public int kind;
	public int gap;
	public int offsetX;

	public static final int LIMIT_HIGH = 60;
	public static final int LIMIT_LOW = 40;
	
	static Random xRandom = new Random();
	static Random typeRandom = new Random();
	static Random gapRandom = new Random();

	public RandomSpawn(int score) {
		baseY = 208;
		// offsetX is in 0..143. Math.abs of Integer.MIN_VALUE stays negative, which can rarely
		// give a negative remainder.
		offsetX =Math.abs(xRandom.nextInt())%144;

		if(score < 250)
		{
			// The threshold picks the type range: below 250, type is 2..7; otherwise it is 1..7.
			type = Math.abs(typeRandom.nextInt())%(KIND_COUNT-1)+2;
		} else
		{
			type = Math.abs(typeRandom.nextInt())%(KIND_COUNT)+1;
		}
		
		// nextInt can be negative: the remainder's magnitude keeps gap in 40..59.
		gap = Math.abs(gapRandom.nextInt()%(LIMIT_HIGH-LIMIT_LOW))+LIMIT_LOW;
	}

	public RandomSpawn() {
		baseY = 60;
		offsetX = 80;
		type = 0;
		gap = 0;
		kind = 3;
	}

}
