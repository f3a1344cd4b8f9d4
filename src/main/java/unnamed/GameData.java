/*
 * Holds whether the main game and three slots are bought (2 not bought, 1 bought), runs the
 * purchase dialog and keeps those states in a record store. A purchase goes through setMessage and
 * the message field, then refresh, which marks the dialog as sending and starts run on a new
 * thread; run moves selection to 2 or 3, paint shows that step, and claimReward puts it back to 0
 * for the next try. startMain and advance only save; restore reads the same four ints back in the
 * same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameData implements Runnable {
    // Purchase states: 2 not bought, 1 bought
    public int mainState = 2;
    public int slotState1 = 2;
    public int slotState2 = 2;
    public int slotState3 = 2;
    // Dialog step: 0 ask, 1 sending, 2 success, 3 failure
    public int selection;
    // SMS text and the number it goes to
    public String message;
    private String number;

    /**
     * Stores only the destination; the text goes in the public message field before refresh is
     * called.
     */
    public void setMessage(String number) {
        this.number = number;
    }

    // Sends the SMS on its own thread
    public void refresh() {
        // Set before the thread starts, so paint shows the sending step until run finishes.
        selection = 1;
        new Thread(this).start();
    }

    public void run() {
        try {
            MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(message);
            c.send(m);
            c.close();
            selection = 2;
        } catch (Exception e) {
            // Any exception while opening, building or sending the message ends in step 3.
            e.printStackTrace();
            selection = 3;
        }
    }

    // Readies the dialog for a new purchase
    public void claimReward() {
        selection = 0;
    }

    public void startMain() {
        save();
    }

    public void advance() {
        save();
    }

    // The states have their own store; record 1 of "cycle" belongs to the scores
    private void save() {
        try {
            RecordStore r = RecordStore.openRecordStore("cyclepay", true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeInt(mainState);
            ds.writeInt(slotState1);
            ds.writeInt(slotState2);
            ds.writeInt(slotState3);
            byte[] b = bo.toByteArray();
            // The first record added to a fresh store gets id 1, so later saves overwrite that
            // same 16-byte record of four ints.
            if (r.getNumRecords() != 0) {
                r.setRecord(1, b, 0, b.length);
            } else {
                r.addRecord(b, 0, b.length);
            }
            r.closeRecordStore();
        } catch (Exception e) {
            // Errors are printed and dropped, so the states then live only in memory.
            e.printStackTrace();
        }
    }

    public void restore() {
        try {
            RecordStore r = RecordStore.openRecordStore("cyclepay", true);
            // An empty store leaves every state at its default of 2.
            if (r.getNumRecords() == 0) {
                r.closeRecordStore();
                return;
            }
            byte[] b = r.getRecord(1);
            r.closeRecordStore();
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(b));
            // The read order must match the write order in save.
            mainState = ds.readInt();
            slotState1 = ds.readInt();
            slotState2 = ds.readInt();
            slotState3 = ds.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The lines of a UTF-8 resource
    public String[] loadMessages(String path) {
        Vector lines = new Vector();
        try {
            // A missing resource gives a null stream, whose read throws; the catch then returns
            // the lines gathered so far, here none.
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int c;
            // Bytes are gathered first and decoded once, so multi-byte characters are never split.
            while ((c = in.read()) != -1) {
                bo.write(c);
            }
            in.close();
            String text = new String(bo.toByteArray(), "UTF-8");
            int start = 0;
            // Example: "a\r\n\nb\n" gives "a", "" and "b"; the final newline adds no empty line
            // because start then equals the length.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.addElement(line);
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.drawRect(10, 90, 219, 120);
        int center = Graphics.HCENTER | Graphics.TOP;
        // Any other selection value leaves just the empty frame.
        switch (selection) {
            case 0:
                // At step 0 the texts and the right soft key label depend on whether the full game
                // is still unbought (mainState 2) or a slot is being opened.
                g.drawString(mainState == 2 ? "购买完整游戏" : "开启新关卡", 120, 110, center);
                g.drawString("发送一条短信即可开启", 120, 140, center);
                g.drawString("确定", 4, 316, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(mainState == 2 ? "退出" : "返回", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 1:
                g.drawString("正在发送...", 120, 140, center);
                break;
            case 2:
                g.drawString("购买成功", 120, 120, center);
                g.drawString("按任意键继续", 120, 160, center);
                break;
            case 3:
                g.drawString("发送失败", 120, 120, center);
                g.drawString(mainState == 2 ? "按任意键退出" : "按任意键返回", 120, 160, center);
                break;
        }
    }
}
