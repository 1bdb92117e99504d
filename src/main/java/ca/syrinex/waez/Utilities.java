package ca.syrinex.waez;

public class Utilities {		
    
    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
 
        // Convertir le total de time en heures, minutes et secondes
        int hours = (int)( milliseconds / (1000*60*60));
        // Example: 3725000 ms gives 1 h, 2 min and 5 s, formatted "1:2:05". Only the seconds are
        // zero-padded.
        int minutes = (int)(milliseconds % ( 1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60) % (1000*60) / 1000) );
        // Ajouter des heures si la musique est plus longue que 1 heure
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
 
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
        // retourner le timer total
        return finalTimerString;
    }
    
    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = 0.0;
         
        // Both values are cut to whole seconds. Example: 45500 and 180000 give 45/180, which is
        // 25. A total under 1000 ms divides by zero and yields 0 for NaN or Integer.MAX_VALUE for
        // Infinity.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        
        // calculer les pourcentages
        percentage = (((double)currentSeconds)/totalSeconds)*100;
 
        // retourner le pourcent
        return percentage.intValue();
    }
 
    /**
     * Function to change progress to timer
     * @param progress
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        // Example: progress 50 with 185500 ms gives 185 s, then 92.5, truncated to 92, returned as
        // 92000 ms.
        totalDuration = totalDuration / 1000;
        int currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        
        // retourner le temps de cours en milliseconds
        return currentDuration * 1000;
    }
}
