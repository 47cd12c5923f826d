/*
 * Formats plate digits with dashes according to their length, and strips the dashes again.
 */
package il.co.calrivia.mcdonalds.utils.android;

public class StringUtils {

    private static int CAR_NUMBER_SIX = 6;
    private static int CAR_NUMBER_HIGHT = 8;
    private static int CAR_NUMBER_FIVE = 5;
    private static int CAR_NUMBER_SEVEN = 7;

    public static String convertCarNumber(String carnumber){

       // The length test uses the trimmed string, but the substrings cut the original, so input
       // must carry no spaces. Examples: 12345 gives 12-345, 123456 gives 123-456, 1234567 gives
       // 12-345-67, 12345678 gives 123-45-678; any other length comes back unchanged.
       if(carnumber.trim().length() == CAR_NUMBER_SIX){
            return carnumber.substring(0,3) +"-" + carnumber.substring(3);
        }else if (carnumber.trim().length() == CAR_NUMBER_SEVEN){
           return carnumber.substring(0,2) +"-" + carnumber.substring(2,5) + "-" + carnumber.substring(5,7);
       }
        else if(carnumber.trim().length() == CAR_NUMBER_FIVE){
           return carnumber.substring(0,2) +"-" + carnumber.substring(2);
       }
        else if(carnumber.trim().length() == CAR_NUMBER_HIGHT){
           return carnumber.substring(0,3) +"-" + carnumber.substring(3,5) + "-" + carnumber.substring(5,8);
       }
       else{
           return carnumber;
       }
    }

    public static String emptyCarNumber(String carnumber){

        // Removes every dash, which undoes convertCarNumber's formatting.
        return carnumber.replaceAll("-","");
    }
}
