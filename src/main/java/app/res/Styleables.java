/*
 * Pairs fixed int arrays of attribute ids with int constants that name positions inside them. Each
 * ARRAY_INDEX_n constant applies only to the array with the same prefix, and the id it selects is
 * that array's element n, so FIFTH_ATTRS[FIFTH_ATTRS_INDEX_4] is 2130969799. The same id can sit
 * at different positions in different arrays, so a position from one array must not be used on
 * another. The class keeps no state beyond these static finals and declares no methods, and
 * because it is abstract it is read through its name rather than instantiated.
 */
package app.res;

// Attribute id arrays and the indexes of single attributes within them.
public abstract class Styleables
{

    /**
     * Twenty-nine ids, so valid positions run from 0 to 28: FIRST_ATTRS_INDEX_0 picks 2130968668
     * and FIRST_ATTRS_INDEX_28 picks 2130969975. Inserting or removing an element here shifts
     * every later position, so each FIRST_ATTRS_INDEX_n constant below must move with it.
     */
    public static final int[] FIRST_ATTRS = {
        2130968668, 2130968675, 2130968676, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910,
        2130968911, 2130968956, 2130968992, 2130968993, 2130969036, 2130969190, 2130969198, 2130969204,
        2130969205, 2130969345, 2130969358, 2130969381, 2130969499, 2130969628, 2130969676, 2130969683,
        2130969684, 2130969795, 2130969799, 2130969961, 2130969975
    };
    /**
     * Single element, read through SECOND_ATTRS_INDEX_0; the same id also opens NINETEENTH_ATTRS.
     */
    public static final int[] SECOND_ATTRS = {
        16842931
    };
    /**
     * Putting the brackets after the name gives the same int[] type as the form used above; the
     * one element is read through THIRD_ATTRS_INDEX_0.
     */
    public static final int THIRD_ATTRS[] = {
        16843071
    };
    /**
     * Empty array, so it has no positions and no index constant refers to it; any read by position
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int FOURTH_ATTRS[] = new int[0];
    /**
     * Six ids whose values also appear in FIRST_ATTRS at other positions: 2130969799 is element 4
     * here but element 26 there, and 2130969975 is element 5 here but element 28 there.
     */
    public static final int FIFTH_ATTRS[] = {
        2130968668, 2130968675, 2130968823, 2130969190, 2130969799, 2130969975
    };
    public static final int SIXTH_ATTRS[] = {
        2130969064, 2130969365
    };
    /**
     * Eight ids; this class defines no index constant for SEVENTH_ATTRS, so none of its positions
     * is named.
     */
    public static final int SEVENTH_ATTRS[] = {
        16842994, 2130968743, 2130968746, 2130969488, 2130969489, 2130969624, 2130969744, 2130969752
    };
    /**
     * Like FOURTH_ATTRS, this has length 0 and no index constant.
     */
    public static final int EIGHTH_ATTRS[] = new int[0];
    /**
     * Four ids. Constants exist only for positions 1 to 3, so NINTH_ATTRS_INDEX_1 selects
     * 2130969765 and position 0 has no name.
     */
    public static final int NINTH_ATTRS[] = {
        16843033, 2130969765, 2130969958, 2130969959
    };
    public static final int TENTH_ATTRS[] = {
        16843074, 2130969947, 2130969948, 2130969949
    };
    /**
     * Seven ids, with every position from 0 to 6 named by an ELEVENTH_ATTRS_INDEX_n constant. Its
     * first id, 16842804, also leads TWELFTH_ATTRS and TWENTY_SEVENTH_ATTRS.
     */
    public static final int ELEVENTH_ATTRS[] = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Twenty-two ids. The named positions are 1 to 15 plus 18 and 19, so TWELFTH_ATTRS_INDEX_18
     * selects 2130969409, while positions 0, 16, 17, 20 and 21 have no constant. The ids
     * 2130969133, 2130969142, 2130969841 and 2130969920 also end THIRTIETH_ATTRS, at positions 12
     * to 15.
     */
    public static final int TWELFTH_ATTRS[] = {
        16842804, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130969016, 2130969017,
        2130969018, 2130969019, 2130969021, 2130969022, 2130969023, 2130969024, 2130969040, 2130969097,
        2130969133, 2130969142, 2130969409, 2130969481, 2130969841, 2130969920
    };
    /**
     * The longest array, with 127 ids, so positions run from 0 to 126. Only position 117 is named:
     * THIRTEENTH_ATTRS_INDEX_117 selects 2130970031, the sixth entry of the fifteenth row. Any
     * insertion or removal before that entry moves it, and the constant must be updated.
     */
    public static final int THIRTEENTH_ATTRS[] = {
        16842839, 16842926, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968609,
        2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617,
        2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625,
        2130968626, 2130968627, 2130968632, 2130968637, 2130968638, 2130968639, 2130968640, 2130968656,
        2130968716, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968748, 2130968749,
        2130968776, 2130968787, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
        2130968843, 2130968868, 2130968870, 2130968892, 2130968921, 2130968984, 2130968985, 2130968986,
        2130968995, 2130969000, 2130969029, 2130969030, 2130969033, 2130969034, 2130969035, 2130969204,
        2130969356, 2130969484, 2130969485, 2130969486, 2130969487, 2130969490, 2130969491, 2130969492,
        2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969654, 2130969655,
        2130969656, 2130969675, 2130969677, 2130969694, 2130969696, 2130969697, 2130969698, 2130969717,
        2130969718, 2130969719, 2130969720, 2130969762, 2130969763, 2130969806, 2130969864, 2130969866,
        2130969867, 2130969868, 2130969870, 2130969871, 2130969872, 2130969873, 2130969880, 2130969881,
        2130969982, 2130969983, 2130969985, 2130969986, 2130970022, 2130970031, 2130970032, 2130970033,
        2130970034, 2130970035, 2130970036, 2130970037, 2130970038, 2130970039, 2130970040
    };
    /**
     * Single id, read through FOURTEENTH_ATTRS_INDEX_0.
     */
    public static final int FOURTEENTH_ATTRS[] = {
        2130968641
    };
    public static final int FIFTEENTH_ATTRS[] = {
        16843016, 2130968773, 2130968774, 2130968775
    };
    /**
     * Four ids, with every position from 0 to 3 named, so SIXTEENTH_ATTRS_INDEX_3 selects
     * 2130968751.
     */
    public static final int SIXTEENTH_ATTRS[] = {
        16843015, 2130968740, 2130968750, 2130968751
    };
    public static final int SEVENTEENTH_ATTRS[] = {
        2130968652, 2130968653, 2130968696, 2130968835, 2130969020, 2130969181, 2130969761, 2130969928
    };
    /**
     * Nine ids, with all positions from 0 to 8 named; EIGHTEENTH_ATTRS_INDEX_8 selects the last
     * one, 2130969739.
     */
    public static final int EIGHTEENTH_ATTRS[] = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968993, 2130968998, 2130969571,
        2130969739
    };
    /**
     * Four ids starting with 16842931, the single element of SECOND_ATTRS; no index constant
     * refers to this array.
     */
    public static final int NINETEENTH_ATTRS[] = {
        16842931, 16842996, 16842997, 16843137
    };
    /**
     * Two ids, both named, by TWENTIETH_ATTRS_INDEX_0 and TWENTIETH_ATTRS_INDEX_1.
     */
    public static final int TWENTIETH_ATTRS[] = {
        16843436, 16843437
    };
    /**
     * Six ids, all named from 0 to 5. Its first two ids appear in TWENTY_SECOND_ATTRS shifted by
     * one place, so 16842766 is index 0 here but index 1 there.
     */
    public static final int TWENTY_FIRST_ATTRS[] = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Twenty-three ids, with every position from 0 to 22 named.
     */
    public static final int TWENTY_SECOND_ATTRS[] = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
        16843234, 16843235, 16843236, 16843237, 16843375, 2130968608, 2130968628, 2130968630,
        2130968643, 2130968905, 2130969351, 2130969352, 2130969635, 2130969737, 2130969988
    };
    /**
     * Nine ids. Only positions 1, 5, 7 and 8 are named, so TWENTY_THIRD_ATTRS_INDEX_7 selects
     * 2130969681.
     */
    public static final int TWENTY_THIRD_ATTRS[] = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969681,
        2130969789
    };
    /**
     * Three ids. Positions 0 and 2 are named and position 1 is not, so TWENTY_FOURTH_ATTRS_INDEX_2
     * selects 2130969643.
     */
    public static final int TWENTY_FOURTH_ATTRS[] = {
        16843126, 16843465, 2130969643
    };
    public static final int TWENTY_FIFTH_ATTRS[] = {
        2130969775
    };
    /**
     * Two ids, read through TWENTY_SIXTH_ATTRS_INDEX_0 and TWENTY_SIXTH_ATTRS_INDEX_1.
     */
    public static final int TWENTY_SIXTH_ATTRS[] = {
        2130969645, 2130969652
    };
    public static final int TWENTY_SEVENTH_ATTRS[] = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968645,
        2130968646, 2130968657, 2130968667, 2130968677, 2130968816, 2130968897, 2130968978, 2130969183,
        2130969189, 2130969197, 2130969353, 2130969411, 2130969685, 2130969686, 2130969714, 2130969715,
        2130969716, 2130969794, 2130969803, 2130970017, 2130970024
    };
    /**
     * Five ids, with no constants of their own; the last, 2130969676, is element 22 of FIRST_ATTRS
     * and element 17 of THIRTY_FIRST_ATTRS.
     */
    public static final int TWENTY_EIGHTH_ATTRS[] = {
        16842930, 16843126, 16843131, 16843362, 2130969676
    };
    public static final int TWENTY_NINTH_ATTRS[] = {
        16843044, 16843045, 16843074, 2130969743, 2130969764, 2130969804, 2130969805, 2130969807,
        2130969939, 2130969940, 2130969941, 2130969993, 2130970005, 2130970006
    };
    /**
     * Sixteen ids. The named positions are 0 to 3 and 10 to 15, which leaves 4 to 9 unnamed;
     * THIRTIETH_ATTRS_INDEX_10 selects 16843692.
     */
    public static final int THIRTIETH_ATTRS[] = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165, 2130969133, 2130969142, 2130969841, 2130969920
    };
    /**
     * Thirty ids, with every position named except 1. Positions 5 to 10 hold 2130968906 through
     * 2130968911, the same run that fills positions 3 to 8 of FIRST_ATTRS, so for those ids the
     * two arrays' constants differ by two.
     */
    public static final int THIRTY_FIRST_ATTRS[] = {
        16842927, 16843072, 2130968741, 2130968824, 2130968825, 2130968906, 2130968907, 2130968908,
        2130968909, 2130968910, 2130968911, 2130969499, 2130969501, 2130969563, 2130969572, 2130969625,
        2130969626, 2130969676, 2130969795, 2130969797, 2130969798, 2130969961, 2130969965, 2130969966,
        2130969967, 2130969968, 2130969969, 2130969970, 2130969972, 2130969973
    };
    public static final int THIRTY_SECOND_ATTRS[] = {
        16842752, 16842970, 2130969647, 2130969650, 2130969927
    };
    public static final int THIRTY_THIRD_ATTRS[] = {
        16842964, 2130968677, 2130968678
    };
    /**
     * Three ids, with each position from 0 to 2 named; THIRTY_FOURTH_ATTRS_INDEX_2 selects
     * 16842995.
     */
    public static final int THIRTY_FOURTH_ATTRS[] = {
        16842960, 16842994, 16842995
    };

    /**
     * Each value below equals the number at the end of its name and is less than the length of the
     * array named by its prefix. The constants are listed in no array order, so look them up by
     * name. As static final ints set from literals, they are compile-time constants copied into
     * each class that reads them, so a changed value reaches those classes only after they are
     * recompiled.
     */
    public static final int FIFTH_ATTRS_INDEX_4 = 4;
    public static final int EIGHTEENTH_ATTRS_INDEX_4 = 4;
    public static final int THIRTY_FOURTH_ATTRS_INDEX_2 = 2;
    public static final int FIFTH_ATTRS_INDEX_5 = 5;
    public static final int EIGHTEENTH_ATTRS_INDEX_5 = 5;
    public static final int EIGHTEENTH_ATTRS_INDEX_6 = 6;
    public static final int EIGHTEENTH_ATTRS_INDEX_7 = 7;
    public static final int EIGHTEENTH_ATTRS_INDEX_8 = 8;
    public static final int THIRTIETH_ATTRS_INDEX_0 = 0;
    public static final int THIRTIETH_ATTRS_INDEX_1 = 1;
    public static final int NINTH_ATTRS_INDEX_1 = 1;
    public static final int THIRTIETH_ATTRS_INDEX_2 = 2;
    public static final int NINTH_ATTRS_INDEX_2 = 2;
    public static final int TWENTIETH_ATTRS_INDEX_0 = 0;
    public static final int THIRTIETH_ATTRS_INDEX_3 = 3;
    public static final int NINTH_ATTRS_INDEX_3 = 3;
    public static final int TWENTIETH_ATTRS_INDEX_1 = 1;
    /**
     * Positions 4 to 9 of THIRTIETH_ATTRS have no constant, so the named run jumps from 3 to 10
     * here.
     */
    public static final int THIRTIETH_ATTRS_INDEX_10 = 10;
    public static final int THIRTIETH_ATTRS_INDEX_11 = 11;
    public static final int TWENTY_FIRST_ATTRS_INDEX_0 = 0;
    public static final int THIRTIETH_ATTRS_INDEX_12 = 12;
    /**
     * Selects 16842804, which is also element 0 of TWELFTH_ATTRS, where no constant names it.
     */
    public static final int ELEVENTH_ATTRS_INDEX_0 = 0;
    public static final int TWENTY_FIRST_ATTRS_INDEX_1 = 1;
    public static final int THIRTIETH_ATTRS_INDEX_13 = 13;
    public static final int ELEVENTH_ATTRS_INDEX_1 = 1;
    public static final int TWENTY_FIRST_ATTRS_INDEX_2 = 2;
    public static final int THIRTIETH_ATTRS_INDEX_14 = 14;
    public static final int ELEVENTH_ATTRS_INDEX_2 = 2;
    public static final int TWENTY_FIRST_ATTRS_INDEX_3 = 3;
    public static final int THIRTIETH_ATTRS_INDEX_15 = 15;
    public static final int ELEVENTH_ATTRS_INDEX_3 = 3;
    public static final int TWENTY_FIRST_ATTRS_INDEX_4 = 4;
    public static final int ELEVENTH_ATTRS_INDEX_4 = 4;
    public static final int TWENTY_FIRST_ATTRS_INDEX_5 = 5;
    /**
     * THIRTY_FIRST_ATTRS has no constant for position 1, so the named run goes from 0 straight to
     * 2.
     */
    public static final int THIRTY_FIRST_ATTRS_INDEX_0 = 0;
    public static final int ELEVENTH_ATTRS_INDEX_5 = 5;
    public static final int THIRTY_FIRST_ATTRS_INDEX_2 = 2;
    public static final int ELEVENTH_ATTRS_INDEX_6 = 6;
    public static final int TWENTY_SECOND_ATTRS_INDEX_0 = 0;
    public static final int THIRTY_FIRST_ATTRS_INDEX_3 = 3;
    public static final int TWENTY_SECOND_ATTRS_INDEX_1 = 1;
    public static final int THIRTY_FIRST_ATTRS_INDEX_4 = 4;
    public static final int TWELFTH_ATTRS_INDEX_1 = 1;
    public static final int TWENTY_SECOND_ATTRS_INDEX_2 = 2;
    public static final int THIRTY_FIRST_ATTRS_INDEX_5 = 5;
    public static final int TWELFTH_ATTRS_INDEX_2 = 2;
    public static final int TWENTY_SECOND_ATTRS_INDEX_3 = 3;
    public static final int THIRTY_FIRST_ATTRS_INDEX_6 = 6;
    public static final int TWELFTH_ATTRS_INDEX_3 = 3;
    public static final int TWENTY_SECOND_ATTRS_INDEX_4 = 4;
    public static final int THIRTY_FIRST_ATTRS_INDEX_7 = 7;
    public static final int TWELFTH_ATTRS_INDEX_4 = 4;
    public static final int TWENTY_SECOND_ATTRS_INDEX_5 = 5;
    public static final int THIRTY_FIRST_ATTRS_INDEX_8 = 8;
    public static final int TWELFTH_ATTRS_INDEX_5 = 5;
    public static final int TWENTY_SECOND_ATTRS_INDEX_6 = 6;
    public static final int THIRTY_FIRST_ATTRS_INDEX_9 = 9;
    public static final int TWELFTH_ATTRS_INDEX_6 = 6;
    public static final int TWENTY_SECOND_ATTRS_INDEX_7 = 7;
    public static final int THIRTY_FIRST_ATTRS_INDEX_10 = 10;
    public static final int TWELFTH_ATTRS_INDEX_7 = 7;
    public static final int TWENTY_SECOND_ATTRS_INDEX_8 = 8;
    public static final int THIRTY_FIRST_ATTRS_INDEX_11 = 11;
    public static final int TWELFTH_ATTRS_INDEX_8 = 8;
    public static final int TWENTY_SECOND_ATTRS_INDEX_9 = 9;
    public static final int THIRTY_FIRST_ATTRS_INDEX_12 = 12;
    /**
     * FIRST_ATTRS names only sixteen of its twenty-nine positions; gaps such as 4 to 6 and 8 have
     * no constant.
     */
    public static final int FIRST_ATTRS_INDEX_0 = 0;
    public static final int TWELFTH_ATTRS_INDEX_9 = 9;
    public static final int TWENTY_SECOND_ATTRS_INDEX_10 = 10;
    public static final int THIRTY_FIRST_ATTRS_INDEX_13 = 13;
    public static final int FIRST_ATTRS_INDEX_1 = 1;
    public static final int TWELFTH_ATTRS_INDEX_10 = 10;
    public static final int TWENTY_SECOND_ATTRS_INDEX_11 = 11;
    public static final int THIRTY_FIRST_ATTRS_INDEX_14 = 14;
    public static final int FIRST_ATTRS_INDEX_2 = 2;
    public static final int TWELFTH_ATTRS_INDEX_11 = 11;
    public static final int TWENTY_SECOND_ATTRS_INDEX_12 = 12;
    public static final int THIRTY_FIRST_ATTRS_INDEX_15 = 15;
    public static final int FIRST_ATTRS_INDEX_3 = 3;
    public static final int TWELFTH_ATTRS_INDEX_12 = 12;
    public static final int TWENTY_SECOND_ATTRS_INDEX_13 = 13;
    public static final int THIRTY_FIRST_ATTRS_INDEX_16 = 16;
    public static final int FIRST_ATTRS_INDEX_7 = 7;
    public static final int TWELFTH_ATTRS_INDEX_13 = 13;
    public static final int TWENTY_SECOND_ATTRS_INDEX_14 = 14;
    public static final int THIRTY_FIRST_ATTRS_INDEX_17 = 17;
    public static final int FIRST_ATTRS_INDEX_9 = 9;
    public static final int TWELFTH_ATTRS_INDEX_14 = 14;
    public static final int TWENTY_SECOND_ATTRS_INDEX_15 = 15;
    public static final int THIRTY_FIRST_ATTRS_INDEX_18 = 18;
    public static final int FIRST_ATTRS_INDEX_10 = 10;
    public static final int TWELFTH_ATTRS_INDEX_15 = 15;
    public static final int TWENTY_SECOND_ATTRS_INDEX_16 = 16;
    public static final int THIRTY_FIRST_ATTRS_INDEX_19 = 19;
    public static final int FIRST_ATTRS_INDEX_13 = 13;
    /**
     * TWELFTH_ATTRS skips positions 16 and 17 here, jumping from 15 to 18.
     */
    public static final int TWELFTH_ATTRS_INDEX_18 = 18;
    public static final int TWENTY_SECOND_ATTRS_INDEX_17 = 17;
    public static final int THIRTY_FIRST_ATTRS_INDEX_20 = 20;
    public static final int FIRST_ATTRS_INDEX_15 = 15;
    public static final int TWELFTH_ATTRS_INDEX_19 = 19;
    public static final int TWENTY_SECOND_ATTRS_INDEX_18 = 18;
    public static final int THIRTY_FIRST_ATTRS_INDEX_21 = 21;
    public static final int FIRST_ATTRS_INDEX_17 = 17;
    public static final int TWENTY_SECOND_ATTRS_INDEX_19 = 19;
    public static final int THIRTY_FIRST_ATTRS_INDEX_22 = 22;
    public static final int FIRST_ATTRS_INDEX_20 = 20;
    /**
     * The only named position in THIRTEENTH_ATTRS; it selects 2130970031, which has nine ids after
     * it.
     */
    public static final int THIRTEENTH_ATTRS_INDEX_117 = 117;
    public static final int TWENTY_SECOND_ATTRS_INDEX_20 = 20;
    public static final int THIRTY_FIRST_ATTRS_INDEX_23 = 23;
    public static final int FIRST_ATTRS_INDEX_22 = 22;
    public static final int TWENTY_SECOND_ATTRS_INDEX_21 = 21;
    public static final int THIRTY_FIRST_ATTRS_INDEX_24 = 24;
    public static final int FIRST_ATTRS_INDEX_25 = 25;
    public static final int FOURTEENTH_ATTRS_INDEX_0 = 0;
    public static final int TWENTY_SECOND_ATTRS_INDEX_22 = 22;
    public static final int THIRTY_FIRST_ATTRS_INDEX_25 = 25;
    public static final int FIRST_ATTRS_INDEX_26 = 26;
    public static final int THIRTY_FIRST_ATTRS_INDEX_26 = 26;
    public static final int FIRST_ATTRS_INDEX_27 = 27;
    /**
     * Selects 16843052; positions 0, 2 to 4 and 6 of TWENTY_THIRD_ATTRS are unnamed.
     */
    public static final int TWENTY_THIRD_ATTRS_INDEX_1 = 1;
    public static final int THIRTY_FIRST_ATTRS_INDEX_27 = 27;
    public static final int FIRST_ATTRS_INDEX_28 = 28;
    public static final int SIXTEENTH_ATTRS_INDEX_0 = 0;
    public static final int TWENTY_THIRD_ATTRS_INDEX_5 = 5;
    public static final int THIRTY_FIRST_ATTRS_INDEX_28 = 28;
    public static final int SIXTEENTH_ATTRS_INDEX_1 = 1;
    public static final int TWENTY_THIRD_ATTRS_INDEX_7 = 7;
    public static final int THIRTY_FIRST_ATTRS_INDEX_29 = 29;
    public static final int SECOND_ATTRS_INDEX_0 = 0;
    public static final int SIXTEENTH_ATTRS_INDEX_2 = 2;
    public static final int TWENTY_THIRD_ATTRS_INDEX_8 = 8;
    public static final int SIXTEENTH_ATTRS_INDEX_3 = 3;
    public static final int THIRD_ATTRS_INDEX_0 = 0;
    /**
     * Selects 16843126, which is also element 1 of TWENTY_EIGHTH_ATTRS.
     */
    public static final int TWENTY_FOURTH_ATTRS_INDEX_0 = 0;
    public static final int THIRTY_THIRD_ATTRS_INDEX_0 = 0;
    public static final int TWENTY_FOURTH_ATTRS_INDEX_2 = 2;
    public static final int THIRTY_THIRD_ATTRS_INDEX_1 = 1;
    public static final int EIGHTEENTH_ATTRS_INDEX_0 = 0;
    public static final int THIRTY_THIRD_ATTRS_INDEX_2 = 2;
    /**
     * FIFTH_ATTRS has no constant for position 1, which holds 2130968675, the same id as element 1
     * of FIRST_ATTRS.
     */
    public static final int FIFTH_ATTRS_INDEX_0 = 0;
    public static final int EIGHTEENTH_ATTRS_INDEX_1 = 1;
    public static final int FIFTH_ATTRS_INDEX_2 = 2;
    public static final int EIGHTEENTH_ATTRS_INDEX_2 = 2;
    public static final int TWENTY_SIXTH_ATTRS_INDEX_0 = 0;
    public static final int THIRTY_FOURTH_ATTRS_INDEX_0 = 0;
    public static final int FIFTH_ATTRS_INDEX_3 = 3;
    public static final int EIGHTEENTH_ATTRS_INDEX_3 = 3;
    public static final int TWENTY_SIXTH_ATTRS_INDEX_1 = 1;
    /**
     * Selects 16842994, which is also element 0 of SEVENTH_ATTRS.
     */
    public static final int THIRTY_FOURTH_ATTRS_INDEX_1 = 1;

}
