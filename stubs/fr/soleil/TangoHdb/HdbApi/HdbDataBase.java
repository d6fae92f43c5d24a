// Stand-in for the history database client: reads archived scalar values over JDBC, from a
// MySQL-type database (type 1) served here by MariaDB.
package fr.soleil.TangoHdb.HdbApi;

import fr.esrf.Tango.DevVarDoubleStringArray;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HdbDataBase {

    private final int type;
    private final String host;
    private final String user;
    private final String password;
    private final String name;
    private Connection connection;

    public HdbDataBase(int type, String host, String user, String password, String name) {
        this.type = type;
        this.host = host;
        this.user = user;
        this.password = password;
        this.name = name;
    }

    public void connect() throws SQLException {
        if (type != 1) throw new SQLException("Database type " + type + " is not served here");
        connection = DriverManager.getConnection("jdbc:mariadb://" + host + "/" + name, user, password);
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    /** argin holds the attribute's full name, then the start and stop dates. */
    public DevVarDoubleStringArray getAttributeScalarDataBetweenDates(String[] argin) throws SQLException {
        int id;
        try (PreparedStatement st = connection.prepareStatement("SELECT ID FROM adt WHERE full_name = ?")) {
            st.setString(1, argin[0]);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) throw new SQLException("Attribute " + argin[0] + " is not archived");
                id = rs.getInt(1);
            }
        }
        List<Double> values = new ArrayList<>();
        List<String> times = new ArrayList<>();
        String table = String.format("att_%05d", id);
        try (PreparedStatement st = connection.prepareStatement("SELECT DATE_FORMAT(time, '%Y-%m-%d %H:%i:%s'), value FROM "
                + table + " WHERE time BETWEEN ? AND ? ORDER BY time")) {
            st.setString(1, argin[1]);
            st.setString(2, argin[2]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    times.add(rs.getString(1));
                    values.add(rs.getDouble(2));
                }
            }
        }
        return new DevVarDoubleStringArray(values.stream().mapToDouble(Double::doubleValue).toArray(),
                times.toArray(new String[0]));
    }

}
