/*
 * Drives a live Processing sketch of a network of named units from JUnit by posting synthetic
 * mouse and key events and waiting on its frame counter, then checks unit activations, weights,
 * cycle count and the plotted history of global change. One sketch is started once and shared by
 * every test, so each test that depends on network state calls fresh() first. The update test
 * builds its own sketch instance that is never run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

class IAC11finalTest {

/**
 * Indices into sketch.Units; the first test pins them to unit names, so they break if the network
 * file changes order.
 */
static final int ART=41, _ART=14, AL=42, JETS=0, SHARKS=1;
/**
 * Shared by all tests and never restarted, so state carries over unless a test resets it.
 */
static IAC11final sketch;

@BeforeAll
static void start() {
sketch=new IAC11final();
PApplet.runSketch(new String[]{"IAC11final"}, sketch);
// Waiting past frame 2 ensures setup has loaded the network before any test reads its fields.
waitFor(() -> sketch.frameCount>2, "the sketch to start");
}

static void waitFor(BooleanSupplier done, String what) {
// A 30 second deadline turns a stuck wait into a failed assertion instead of a hung build.
long end=System.currentTimeMillis()+30000;
while (!done.getAsBoolean()) {
assertTrue(System.currentTimeMillis()<end, "timed out waiting for "+what);
try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
}
}

static void frames(int n) {
// The target is fixed from the current count, so this waits n frames from now while the sketch
// thread advances frameCount.
int f=sketch.frameCount+n;
waitFor(() -> sketch.frameCount>=f, n+" frames");
}

static void mouse(int action, int x, int y) {
sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
}

static void click(int x, int y) {
// Moving first puts the pointer over the target when the release is handled; the three frames give
// the sketch time to handle the queued events.
mouse(MouseEvent.MOVE, x, y);
mouse(MouseEvent.RELEASE, x, y);
frames(3);
}

static void clickUnit(int k) { click(sketch.Units[k].posx, sketch.Units[k].posy); }

static void key(char k) {
sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.RELEASE, 0, k, 0));
frames(3);
}

// a fresh, running network with the mouse away from every unit
static void fresh() {
// Space toggles run, so it is sent only when paused.
if (!sketch.run) key(' ');
// The point (5,300) lies on no unit, which the hover and empty-click tests rely on.
mouse(MouseEvent.MOVE, 5, 300);
key('r');
}

static float act(int k) { return sketch.Units[k].activation; }

@Test
void startLoadsTheNetworkAndPlacesEveryUnitInTheWindow() {
assertEquals(68, sketch.numunits);
assertEquals("Jets", sketch.Units[JETS].name);
assertEquals("_Art", sketch.Units[_ART].name);
assertEquals("Art", sketch.Units[ART].name);
assertEquals(1, sketch.Weights[ART][_ART]);
assertEquals(1, sketch.Weights[_ART][ART]);
assertEquals(-1, sketch.Weights[ART][AL]);
assertEquals(1, sketch.Weights[_ART][JETS]);
assertEquals(0, sketch.Weights[_ART][SHARKS]);
Set<String> places=new HashSet<>();
for (int i=0;i<68;i++) {
IAC11final.Unit u=sketch.Units[i];
assertTrue(u.posx>0 && u.posx<600 && u.posy>20 && u.posy<580, u.name+" lies outside the window");
assertTrue(places.add(u.posx+","+u.posy), u.name+" shares its place with another unit");
}
}

@Test
void runningCountsCyclesAndSumsAndPlotsTheGlobalChange() {
fresh();
clickUnit(ART);
int c=sketch.cycle;
frames(10);
assertTrue(sketch.cycle>c);
// Pausing first keeps gDelta and every unit from the same cycle while they are compared.
key(' ');
float sum=0;
for (IAC11final.Unit u : sketch.Units)
sum+=u.netinput>0 ? Math.abs(u.deltaExc) : u.netinput<0 ? Math.abs(u.deltaInh) : 0;
assertTrue(sketch.gDelta>0);
assertEquals(sum, sketch.gDelta, 1e-6);
boolean plotted=false;
for (float h : sketch.history) {
assertTrue(h<=sketch.maxgDelta);
plotted|=h>0;
}
assertTrue(plotted);
key(' ');
}

@Test
void updateStepsTowardTheLimitsWithDecayAndKeepsWithinThem() {
IAC11final s=new IAC11final();
// An inner Unit needs an outer sketch, whose gDelta then reflects only these updates.
IAC11final.Unit u=s.new Unit(0, "x", 0, 0);
u.activation=0; u.netinput=0.1f; u.update();
assertEquals(0.095f, u.activation, 1e-6);
u.activation=0; u.netinput=-0.1f; u.update();
assertEquals(-0.025f, u.activation, 1e-6);
// Two updates accumulate 0.095 + 0.025 = 0.12.
assertEquals(0.12f, s.gDelta, 1e-6);
u.activation=0.5f; u.netinput=3; u.update();
assertEquals(1, u.activation);
u.activation=-0.15f; u.netinput=-5; u.update();
assertEquals(-0.2f, u.activation);
}

@Test
void clickingArtRetrievesWhatTheNetworkKnowsOfHim() {
fresh();
clickUnit(ART);
assertEquals(1, sketch.Units[ART].extinput);
// Requiring gDelta above zero skips the still state right after a reset.
waitFor(() -> sketch.gDelta>0 && sketch.gDelta<0.0001f, "the network to settle");
for (String n : new String[]{"_Art", "Jets", "40's", "JH", "Single", "Pusher"})
for (IAC11final.Unit u : sketch.Units)
if (u.name.equals(n)) assertTrue(u.activation>0, n+" should be active");
assertTrue(act(SHARKS)<0);
assertTrue(act(AL)<0);
}

@Test
void aSecondClickSwitchesTheInputOffAndAClickOnNothingChangesNothing() {
fresh();
clickUnit(ART);
clickUnit(ART);
assertEquals(0, sketch.Units[ART].extinput);
click(5, 300);
for (IAC11final.Unit u : sketch.Units) assertEquals(0, u.extinput, u.name);
}

@Test
void hoveringAUnitHighlightsItAndNoOther() {
fresh();
IAC11final.Unit al=sketch.Units[AL];
mouse(MouseEvent.MOVE, al.posx+3, al.posy-3);
frames(3);
for (IAC11final.Unit u : sketch.Units) assertEquals(u==al, u.highlight, u.name);
assertEquals(0, al.extinput);
}

@Test
void spacePausesTheNetworkAndASecondSpaceResumesIt() {
fresh();
clickUnit(ART);
key(' ');
assertFalse(sketch.run);
int c=sketch.cycle;
// Read after pausing, so the value must stay exactly equal across frames.
float a=act(_ART);
frames(10);
assertEquals(c, sketch.cycle);
assertEquals(a, act(_ART));
key(' ');
assertTrue(sketch.run);
frames(10);
assertTrue(sketch.cycle>c);
assertNotEquals(a, act(_ART));
}

@Test
void rResetsTheCycleTheUnitsAndTheHistory() {
fresh();
clickUnit(ART);
frames(20);
int f=sketch.frameCount;
key('r');
// After the reset the cycle may only count frames that have passed since, proving it restarted.
assertTrue(sketch.cycle<=sketch.frameCount-f);
for (IAC11final.Unit u : sketch.Units) {
assertEquals(-0.1f, u.activation, u.name);
assertEquals(0, u.extinput, u.name);
}
// Index 0 is left unchecked.
for (int i=1;i<sketch.maxtimeSteps;i++) assertEquals(0, sketch.history[i]);
}
}
