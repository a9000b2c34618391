import java.util.Random;

public class RandomSpawn {
	public int speed;
	public static final int KIND_COUNT = 7;
	public int baseY;
	public int kind;
	public int lifetime;
	public int offsetX;

	public static final int LIMIT_HIGH = 60;
	public static final int LIMIT_LOW = 40;
	
	static Random rngC = new Random();
	static Random rngB = new Random();
	static Random rngA = new Random();

	public RandomSpawn(int rng) {
		baseY = 208;
		// offsetX is in 0..143. Math.abs of Integer.MIN_VALUE stays negative, which can rarely
		// give a negative remainder.
		offsetX =Math.abs(rngC.nextInt())%144;

		if(rng < 250)
		{
			// The threshold picks the speed range: below 250, speed is 2..7; otherwise it is 1..7.
			speed = Math.abs(rngB.nextInt())%(KIND_COUNT-1)+2;
		} else
		{
			speed = Math.abs(rngB.nextInt())%(KIND_COUNT)+1;
		}
		
		// nextInt can be negative: the remainder's magnitude keeps lifetime in 40..59.
		lifetime = Math.abs(rngA.nextInt()%(LIMIT_HIGH-LIMIT_LOW))+LIMIT_LOW;
	}

	public RandomSpawn() {
		baseY = 60;
		offsetX = 80;
		speed = 0;
		lifetime = 0;
		kind = 3;
	}

}
