package database;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Die Klasse von der alle Manager-Klassen für unterschiedliche Datenbanken erben. Diese sollen fundamentale DB funktionen bereitstellen, auf denen dann die dynamischen/wiederwendbaren Funktionen aufbauen können.
 * @see TableDefinition
 * @see ReusableConnection
 */
public abstract class DatabaseManager {

    public String connectionstring="";
    /**
     * Static, so one pool is shared by all manager instances. init on any manager closes and
     * replaces it.
     */
    public static ArrayList<ReusableConnection> reusableconnectionList = new ArrayList<ReusableConnection>();
    private TimerTask connectionCheckingThread;
    /**
     * The Timer thread is a daemon, so the checker does not keep the JVM running once the program
     * itself has ended.
     */
    private Timer timer = new Timer(true);


    /**
     * Hält das letzte Objekt der geerbten DatabaseManger-Klasse
     * Pseudo Singleton
     * @return
     */
    public static DatabaseManager getDynamicMe() {
        // Returns the most recently constructed manager, or null before any subclass constructor
        // has run.
        return me;
    }

    /**
     * Hält das letzte Objekt der geerbten DatabaseManger-Klasse
     * Pseudo Singleton
     */
    static DatabaseManager me=null;

    /**
     * Konstruktor, merkt sich das erzeugte Objekt als letztes Objekt der geerbten DatabaseManager-Klasse
     */
    public DatabaseManager()  {
        me=this;
    }

    /**
     * Baut die Verbindung zur Datenbank auf und erzeugt alle notwendigen Verbindung/Connection-Objekte
     * @throws SQLException
     */
    protected void init() throws SQLException{
        //Database einbinden ud connection öffnen
        for(int i=0;i<reusableconnectionList.size();i++){
            // Every old connection is closed before the list is rebuilt, so a repeated init does
            // not leave the previous pool open.
            reusableconnectionList.get(i).close();
        }
        reusableconnectionList.clear();
        reusableconnectionList= new ArrayList<ReusableConnection>();
        // The pool size is fixed at 30. Entries are whatever the subclass returns; AccessManager
        // returns null when a connect fails.
        for(int i=0;i<30;i++){
            reusableconnectionList.add(createNewReusableConnection());
        }
        startConnectionChecker();
    }

    /**
     * Gibt den Index für die Verbindungsliste mit einer Verbindung zurück, die zur Verwendung bereit ist, oder -1, falls keine bereit ist.
     * @return
     * @throws SQLException
     */
    public static int getUsableConnectionIndex() throws SQLException{
        // Returns the first reusable entry, or -1 when every entry is in use. The scan does not
        // reserve the entry; callers mark it with setInUse.
        int returnable=-1;
        for (int i = 0; i < reusableconnectionList.size(); i++) {
            if (reusableconnectionList.get(i).isReusable()) {
                returnable = i;
                break;
            }
        }
        // None is reusable but one is released: wait until the checker makes it reusable again.
        if (returnable==-1 && reusableconnectionList.stream().anyMatch(c -> !c.isInUse())) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new SQLException(e);
            }
            return getUsableConnectionIndex();
        }
        return returnable;

    }

    /**
     * Gibt eine neu erzeugte Verbindung zurück
     * @see ReusableConnection
     * @return
     */
    protected abstract ReusableConnection createNewReusableConnection();

    /**
     * Gibt eins unserer Klasse wiederverwendbares Statement-Objekt zurück.
     * @param mycon
     * @return
     * @throws SQLException
     * @see ReusableConnection
     */
    public  Statement getStatement(ReusableConnection mycon) throws SQLException{
        return mycon.getStatement();
    }

    /**
     * Startet den Prozess für das Überprüfen, ob schon genutzte (jedoch geschlossene Verbindungen) wieder verwendet werden können.
     */
    public final void startConnectionChecker(){

        // Only one checker task is scheduled per manager instance. Later calls do nothing.
        if(connectionCheckingThread==null){
        connectionCheckingThread = new TimerTask(){
            @Override
            public void run() {
                synchronized(reusableconnectionList){
                    try{
                    //checke alle connections in reusableConnectionList
                    System.out.println(":CHECKING CONNECTIONS NOW...");
                    for(int i=0;i<reusableconnectionList.size();i++){
                       // An entry that is not in use but not marked reusable becomes reusable
                       // again on the next run, up to 5000 ms later.
                       if(reusableconnectionList.get(i).isInUse()==false&&reusableconnectionList.get(i).isReusable()==false){
                          //set connection to reusable
                           System.out.println(i+" ");
                           reusableconnectionList.get(i).setAsReusable(true);
                       }
                    }
                    }
                    catch(Exception e){

                    }
                }
            }
        };
        //Startet TimerTask-Verfahren nach 200ms, mit 5000ms Wiederholungsintervall.
        timer.scheduleAtFixedRate(connectionCheckingThread, 200, 5000);
        }
    }

    public void printNumberOfConnections() {
        // in + out always equals the pool size.
        int in=0,out=0;
        for(int i=0;i<reusableconnectionList.size();i++){
            if(reusableconnectionList.get(i).isInUse()){
                in++;
            }
            else{
                out++;
            }
        }
        System.out.println("in Use: "+in);
        System.out.println("not in Use: "+out);
    }

}
