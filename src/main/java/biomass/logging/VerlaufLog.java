package biomass.logging;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Ein Logger, in dem ein Wert für 2 'keys' abgespeichert wird.
 * Eignet sich z.B. um einen Verlauf über 2 Werte zu loggen (Z.B. Feld-Tag-Wert).
 */
public class VerlaufLog {

    /**
     * HashMap, in dem für unterschiedliche Felder, unterschiedliche Tage, unterschiedliche Werte abgespeichert sind
     */
    HashMap<Integer,HashMap<Integer,Float>> fieldTOdayTOvalue;
    /**
     * Anzahl der Felder
     */
    int fieldsize=0;
    /**
     * Anzahl der einträge/Werte.
     */
    int entrycount = 0;


    /**
     * Konstruktor
     */
    public VerlaufLog(){
        fieldTOdayTOvalue = new HashMap<Integer,HashMap<Integer,Float>>();
    }


    public int getFieldSize(){
        return this.fieldsize;
    }

    public int getEntryCount(){
        return this.entrycount;
    }

    /**
     * Fügt einen Wert für den Key-day/field hinzu.
     * @param field
     * @param day
     * @param value
     */
    public void addValue(Integer field,Integer day,Float value){
        HashMap<Integer,Float> dayTOvalue;
        // A field's day map is created on its first value. fieldsize counts these maps, so it
        // equals the number of distinct fields and never decreases.
        if(fieldTOdayTOvalue.get(field)==null){
            dayTOvalue = new HashMap<Integer,Float>();
            fieldTOdayTOvalue.put(field, dayTOvalue);
            this.fieldsize++;
        }
        else{
            dayTOvalue = fieldTOdayTOvalue.get(field);
        }
        // entrycount grows only for a day key not yet present. Writing the same field/day pair
        // again replaces the value and leaves the count unchanged.
        if(dayTOvalue.get(day)==null){
            this.entrycount++;
        }
        dayTOvalue.put(day, value);
    }

    /**
     * Gibt einen Iterator über die Tage für den übergebenen Key-field zurück.
     * @param field
     * @return
     */
    public Iterator<Integer> getDayKeyIterator(Integer field){
        // Precondition: the field must already have a value. For an unknown field get returns null
        // and this call throws NullPointerException.
        return fieldTOdayTOvalue.get(field).keySet().iterator();
    
    }

    /**
     * Gibt einen Iterator über alle Felder zurück, deren Tage Werte besitzen.
     * @return
     */
    public Iterator<Integer> getFlaechenKeyIterator(){
        return fieldTOdayTOvalue.keySet().iterator();
    }

    /**
     * Gibt von dieser Datenstruktur die Tage-HashMap für das übergebene Feld zurück. Die Keys der HashMap sind die Tage, die values sind die Werte für den jeweiligen Tag.
     * @param field
     * @return
     */
    public HashMap<Integer,Float> getDayHashMap(Integer field){
        // Returns the live inner map, or null for an unknown field. Changes made through it are
        // not reflected in fieldsize or entrycount.
        return fieldTOdayTOvalue.get(field);
    }
}
