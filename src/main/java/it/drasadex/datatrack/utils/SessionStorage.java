package it.drasadex.datatrack.utils;

import android.content.Context;
import android.content.SharedPreferences;

import it.drasadex.datatrack.model.BusinessUser;
import it.drasadex.datatrack.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Classe per gestire la cronologia di sessione
 * Questa classe permette di salvare le credenziali dell'utente
 * (incluso il token) e le informazioni aziendali
 */

public class SessionStorage {

    private SharedPreferences preferences;

    public SessionStorage(Context context) {
        preferences = context.getSharedPreferences("dataweb", Context.MODE_PRIVATE);
    }

    //  recupera i dati dell'azienda
    public BusinessUser getCompany() {
        String businessData = preferences.getString("COMPANY", null);
        if (businessData == null) {
            // se non ho trovato i dati dell'azienda ritorno null
            return null;
        }
        return BusinessUser.fromJsonString(businessData);
    }

    //  salva i dati dell'azienda
    public void saveCompany(BusinessUser company) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("COMPANY", company.toJson().toString());
        editor.apply();
    }

    //  salva un utente
    public void saveUser(User user) {
        SharedPreferences.Editor editor = preferences.edit();
        // estraggo la lista di utenti a partire dalle SP
        Set<String> users = new HashSet<String>(preferences.getStringSet("USERS", new HashSet<String>()));
        // se l'utente non è presente lo salvo, altrimenti lo aggiorno
        if (users.contains(user.getUsername())) {
            // se ho la key che  coincide con l'username
            // va eliminata perchè ora ho la key effettiva dell'utente
            users.remove(user.getUsername());
            // An entry stored under the username is moved. Both its member in the set and its
            // USER_ value are dropped before the user is saved again under getKey().
            editor.remove("USER_" + user.getUsername());
        }
        // a questo punto posso verificare la presenza o meno della key in questione
        if (!users.contains(user.getKey())) {
            users.add(user.getKey());
        }
        // Write back the copied set, because the set returned by getStringSet must not be
        // modified. The username entry has already been swapped for the key.
        editor.putStringSet("USERS", users);
        editor.putString("USER_" + user.getKey(), user.toJson().toString());
        editor.apply();
    }

    //  recupera l'identificatore dell'istanza
    public String getInstanceIdentifier() {
        return preferences.getString("INSTANCE_IDENTIFIER", null);
    }

    private User loadUser(String key) {
        String userStr = preferences.getString("USER_" + key, null);
        if (userStr == null) {
            return null;
        }
        return User.fromJsonString(userStr);
    }

    //  rimuove un utente
    public void removeUser(User user) {
        SharedPreferences.Editor editor = preferences.edit();
        // estraggo la lista di utenti a partire dalle SP
        // non verifico null, perchè un utente so già ci deve essere!
        Set<String> users = new HashSet<String>(preferences.getStringSet("USERS", null));
        // ora voglio rimuoverlo
        if (users.contains(user.getUsername())) {
            // è ancora rimasta la key sbagliata
            removeUserEntry(editor, users, user.getUsername());
        }
        else if (users.contains(user.getKey())) {
            // The username entry is checked first, and only one entry is removed. If neither is
            // found, apply commits an empty edit.
            removeUserEntry(editor, users, user.getKey());
        }
        editor.apply();
    }

    /**
     * The whole set is stored again, so users must be a copy and not the set read from the
     * preferences.
     */
    private void removeUserEntry(SharedPreferences.Editor editor, Set<String> users, String key) {
        users.remove(key);
        editor.putStringSet("USERS", users);
        editor.remove("USER_" + key);
    }

    // metodi di utilità per recuperare le info sull'utente
    public String getUsername() {
        return preferences.getString("USR", null);
    }

    public String getPassword() {
        return preferences.getString("PWD", null);
    }

    public String getToken() {
        return preferences.getString("TOKEN", null);
    }

    public String getUrlBase() {
        return preferences.getString("URL_BASE", null);
    }

    //  carica la lista di utenti precedentemente salvati
    public ArrayList<User> getUsers() {
        ArrayList<User> result = new ArrayList<>();
        Set<String> users = preferences.getStringSet("USERS", null);
        // mi faccio tornare una lista di stringhe Key, che recupero
        // ad una ad una estraendo l'utente
        if (users != null) {
            for (String key : users) {
                // loadUser returns null when a key has no USER_ value, so the list can hold nulls.
                // The order follows the set's iteration, not the order of saving.
                result.add(loadUser(key));
            }
        }
        return result;
    }

    public void saveCredentials(User user) {
        SharedPreferences.Editor editor = preferences.edit();
        // salvo le informazioni "tecniche" per il login
        editor.putString("USR", user.getUsername());
        editor.putString("PWD", user.getPassword());
        editor.putString("TOKEN", user.getToken());
        editor.putString("URL_BASE", user.getUrlBase());
        editor.putString("INSTANCE_IDENTIFIER", user.getInstanceIdentifier());
        // All five login values go in one edit. apply updates memory now and writes to disk in the
        // background.
        editor.apply();
    }

}
