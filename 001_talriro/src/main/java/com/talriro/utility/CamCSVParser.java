package com.talriro.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * This class implements a CSV parser.
 *
 */
public class CamCSVParser {

    /** The buffered reader, a pointer on the file */
    private BufferedReader buffReader = null;

    /** The separator character */
    private char delim = 0;

    /** True when current character is newLine. */
    private boolean newLine = false;

    /** true when is end of file. */
    private boolean eof = false;

    /**
     * Class constructor.
     * Takes as parameter a File object.
     * 
     *  @param csvFile      The csv file.
     */
    public CamCSVParser(File csvFile) throws IllegalArgumentException, FileNotFoundException, IOException {
        if (csvFile == null) {
            throw new IllegalArgumentException("null");
        }

        // Leading empty lines are skipped here. An empty file sets eof, so the first getLine
        // returns null.
        buffReader = new BufferedReader(new FileReader(csvFile));

        // put read cursor at the beginning of the file
        goToNextValidLine();
    }

    /**
     * Class constructor.
     * Takes as parameter a BufferedReader object.
     * 
     *  @param reader       The buffered reader which gives access to a file.
     */
    public CamCSVParser(BufferedReader reader) throws IllegalArgumentException, IOException {
        if (reader == null) {
            throw new IllegalArgumentException("null");
        }

        buffReader = reader;

        // put read cursor at the beginning of the file
        goToNextValidLine();
    }

    /**
     * This method retrieves the the next string from reader
     * and sets the position to the next line, if necessary or requested.
     * @return (String) the next string
     */
    private String getNextToken() throws java.io.IOException {

        // Tokens are returned raw. A quoted token keeps its surrounding quotes and doubled quotes:
        // a,"b""c",d gives a, "b""c" and d.
        StringBuffer buffer = new StringBuffer();
        int currChar   = -1;
        boolean insideQuote     = false;
        int nr = 0;

        while (true) {
            currChar = buffReader.read();
            if (currChar == -1) {
                eof = true;
                break;
            }

            if (nr == 0) {
                // The delimiter is not configured. The first ',' or ';' seen outside quotes fixes
                // it for the rest of the input.
                if (delim == 0) {
                    if (currChar == ',' || currChar == ';') {
                        delim = (char) currChar;
                        break;
                    }
                } else {
                    // empty token
                    if (currChar == delim) {
                        break;
                    }
                }
            }

            // A quote counts only as the first character of a token. Later in an unquoted token it
            // is ordinary text.
            if ((nr == 0) && (currChar == '"')) {
                insideQuote = true;
                buffer.append((char) currChar);
            } else {
                if (insideQuote) {
                    buffer.append((char) currChar);
                    if (currChar == '"') {
                        // mark/reset peeks one character to tell a doubled quote, which keeps both
                        // characters, from the closing quote.
                        buffReader.mark(10);
                        currChar = buffReader.read();
                        if (currChar == '"') {
                            buffer.append((char) currChar);
                        } else {
                            insideQuote = false;
                            buffReader.reset();
                            // Characters between the closing quote and the next delimiter or line
                            // end are discarded.
                            goToNextToken();
                            break;
                        }
                    }
                } else {
                    // Inside quotes, line breaks stay in the token. Outside quotes they end the
                    // row.
                    if (currChar == '\r' || currChar == '\n') {
                        newLine = true;
                        goToNextValidLine();
                        break;
                    }

                    if (delim == 0) {
                        if (currChar == ',' || currChar == ';') {
                            delim = (char) currChar;
                            break;
                        }
                    } else {
                        if (currChar == delim) {
                            break;
                        }
                    }

                    buffer.append((char) currChar);
                }
            }

            ++nr;
        }

        return buffer.toString();
    }

    private void goToNextToken() throws java.io.IOException {
        int val = 0;
        while (true) {
            val = buffReader.read();
            if (val == -1) {
                eof = true;
                break;
            }

            if (delim == 0) {
                if (val == ',' || val == ';') {
                    delim = (char) val;
                    break;
                }
            } else {
                if (val == delim) {
                    break;
                }
            }

            if (val == '\r' || val == '\n') {
                newLine = true;
                goToNextValidLine();
                break;
            }
        }
    }

    /**
     * Skips every run of \r and \n, so \r\n line ends and blank lines give no empty rows. The
     * first other character is left unread.
     */
    private void goToNextValidLine() throws java.io.IOException {
        int val = 0;
        while (true) {
            buffReader.mark(10);
            val = buffReader.read();
            if (val == -1) {
                eof = true;
                break;
            } else if (val == '\r' || val == '\n') {
				continue;
			}
            buffReader.reset();
			break;
        }
    }

    /**
     * This method retrieves the next line.
     * It is ignoring all empty new lines (lines with no character).
     * @return (String[]) array of strings,
     *                    each string representing a parameter from line
     */
    public String[] getLine() throws java.io.IOException {
        Vector<String> v = new Vector<String>();
        newLine = false;
        if (eof) {
            return null;
        }

        // A trailing delimiter yields a final empty token, e.g. "a,b,\n" gives a, b and "".
        while (!eof &&  newLine == false) {
            v.addElement(getNextToken());
        }

        String[] tokens = new String[v.size()];
        v.copyInto(tokens);
        return tokens;
    }

    /**
     * Closes the reader, and with it the file that the File constructor opened.
     */
    public void close() throws IOException {
        buffReader.close();
    }

    public static void main(String[] args) {
        File file = new File("D:\\Projects\\Tests\\CSV\\test7.csv");
        try {

            CamCSVParser parser = new CamCSVParser(file);
            String[] tokens;

            while ((tokens = parser.getLine()) != null) {
                System.out.println(java.util.Arrays.toString(tokens));
            }
            parser.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
