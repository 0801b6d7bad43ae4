import com.welnomex.sam.gps.GpsUtil;
import com.welnomex.sam.gps.Message;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * A dashboard's part: connects to the GPS module and prints every record as it arrives.
 * Run: java -cp target/classes examples/DashboardExample.java HOST PORT
 */
public class DashboardExample {

  public static void main(String[] args) throws Exception {
    Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
    Message hello = new Message();
    hello.setType(1001);
    out.writeObject(hello);
    out.flush();
    ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
    for (; ; ) {
      Message m = (Message) in.readObject();
      System.out.println(GpsUtil.getMessageString(m) + " Token: " + m.getToken());
    }
  }
}
