/*
 * Stand-in for the client of the central MIS "Publications" web service, which cannot be had.
 * The real call asks the central systems to refresh a user's record; here there are no central
 * systems, the application's own users table is the only record, so the call has nothing to
 * refresh and returns at once.
 */
package uk.ac.MISclient;

public class PublicationsServiceClient {

    public PublicationsServiceClient() {
    }

    public void PublicationsCfcGetUsers(String uun) {
    }
}
