import processing.core.PApplet;
import processing.core.PFont;

public class IAC11final extends PApplet {

PFont Meta;
boolean click=false, run=true;
int maxunits=68, numunits=0, Radius=20, maxtimeSteps=350;
float decay=0.05f,beta=0.05f,gamma=0.05f,estr=0.4f, actmax=1.0f, actmin=-0.2f, actrest=-0.1f, gDelta=0, maxgDelta=0.001f;
int cycle=0;
float[] history;
Unit[] Units;
float[][] Weights;
byte b[];

public void setup() {
noStroke();
ellipseMode(CENTER);
cursor(CROSS);
Meta=loadFont("GillSans-12.vlw");
textFont(Meta,12);
textAlign(CENTER);
//initialize the units array and read the unit names
Units = new Unit[maxunits];  
// names.txt must hold at least this many lines, or readNames runs past the end of Names.
numunits=maxunits;  
readNames();
//place the units so that they are oriented in a circle
placeUnits();
//initialize the weights matrix
Weights = new float[maxunits][maxunits];
//fill the weights matrix with data
readWeights();
//initialize the array that saves data of the global change in activation over time
history =  new float[maxtimeSteps];
}

public void draw() {
background(30);
//interface
smooth();
noStroke();
fill(153, 153, 136, 255);
rect(0,580,600,20);
rect(0,0,600,20);
noSmooth();
fill(255, 255, 255, 255);
textAlign(LEFT);
text("Interactive Activation v. 1.1 - click on units to activate, SPACE to pause, \'r\' to reset", 10, 13);
text("Cycle: ", 10, 595);
text(cycle, 50, 595);
text("Global Change: ", 100, 595);
// change the color of the global change text when there is no more changes in the state of the network (ie, when a fixed point has been reached)
if(gDelta<0.0001f && gDelta>0)  
fill(0, 255, 0, 255);
else 
fill(255, 255, 255, 255);
text(gDelta, 190, 595);
smooth();
// plot gDelta
plotgDelta(cycle); 
textAlign(CENTER);	                  	
//display the network
for(int i=0;i<numunits;i++)    
Units[i].display();

//run network when it's not paused
if(run==true){   
//first get the net input received by each unit before updating them
for(int i=0;i<numunits;i++)  
Units[i].getnet(); 
// All nets are computed in the loop above before any unit updates, so every unit sees the previous
// cycle's activations; gDelta must be zeroed between the two loops so it sums only this cycle's
// changes.
gDelta=0;  //initialize the global activation change at zero
for(int i=0;i<numunits;i++)	  
Units[i].update();
}

//look for user interaction with the network
for(int i=0;i<numunits;i++) 
Units[i].interact();
// Clearing click here makes a release count for one frame only, even if no unit was under the
// mouse.
click=false;
if(run==true) cycle++;
}

public void plotgDelta(int c){
// only record data when the simulation is not paused
if(run==true){  
//scroll history array to allow for more data
if(c>maxtimeSteps-1){
c=maxtimeSteps-1;
for(int i=0; i<maxtimeSteps-1;i++)
history[i]=history[i+1];
}
//if a new maximum change in activation is found, the whole graph is scaled to fit within the height space available to it.
if(gDelta>maxgDelta)   
maxgDelta=gDelta;
//save data in array
history[c]=gDelta;
}
//draw the graph by going through the array
stroke(0, 255, 0, 255);
// Bars are drawn up to 12 pixels tall, relative to the largest change seen so far.
for(int i=0;i<maxtimeSteps-1;i++)   
line(250+i,595,250+i,594-(history[i]/maxgDelta)*12);
}

public void readWeights(){
//read whole file into single byte array 
byte b[]=loadBytes("network.txt");

//parse the byte array and copy its contents into the weights array
for(int i=0;i<maxunits;i++)  
for(int j=0;j<maxunits;j++){  
// Each row takes 69 bytes, 68 symbols plus one line separator, so row i starts at i*69. A two-byte
// separator would shift every row after the first.
int a=(b[i*69+j]&0xFF); //&0xFF is necessary because java only reads signed integers
// Bytes matching none of these codes leave the weight at its default 0.
if (a==46) Weights[i][j]=0;   	//no connection
if (a==104 || a==118) Weights[i][j]=-1; 	//inhibitory
if (a==100 || a==117) Weights[i][j]=1;	//excitatory	
}	
}


public void readNames(){
//read the names of all the 68 units
String Names[] = loadStrings("names.txt");
for(int i=0;i<numunits;i++)
Units[i]=new Unit(i,Names[i],20,20);

}


public void placeUnits(){
//place the units in a circle, at equal distances from each other
//the circle is automatically divided into arcs and the radius is increased until there's enough arcs for all the units.
int r=60, cx=300, cy=300;
float len=0;
int j=0,n=0, angle=0;

//feed the radial dimension
for(int i=numunits-1;i>=0;){  
len= TWO_PI*r;  //circumference of circle
// Each unit gets an arc of Radius+20 pixels. Example: r=60 gives about 377/40, so 9 slots in the
// innermost ring.
n=PApplet.parseInt(len/(Radius+20));	//number of arcs (for the circle to be full of units)

//feed the angular dimension
for( j=0;j<n && i>=0;j++,i--){  
//skip units to leave space for names
if(i==40 || i==13 || i==10 || i==7 || i==4 || i==1){
// Bumping j leaves an empty arc slot before these units, but each skip still uses up a slot of the
// ring, so fewer units fit in it.
j=j+1;
}
//angular coordinates
angle= 270+PApplet.parseInt(j*(360f/n));  //starting position at upper center of circle, at 270 on the unity circle.
//cartesian coordinates
Units[i].posx=cx+PApplet.parseInt(cos(radians(angle)) * r);
Units[i].posy=cy+PApplet.parseInt(sin(radians(angle)) * r);
}
r+=60;
}
}

public void reset(){
// This loops over maxunits, so every slot up to maxunits must hold a Unit; numunits is set equal
// to maxunits in setup.
for(int i=0;i<maxunits;i++) {
Units[i].reset();
cycle=0;
}
}


public void mouseReleased(){click=true;}  //tells to look for mouse click on this cycle of programme

public void keyReleased(){
if (key==' ') {
if (run==true) run=false; else run=true; }
else if (key=='r')
reset(); 
}
//////////////////////////////////////////////////////////////---UNITS CLASS
class Unit{

float extinput,excitation,inhibition,netinput,activation,q,deltaExc,deltaInh;
int i,posx,posy,radiusx,radiusy;
boolean highlight;
String name;
//////////////////////////////////////////////////////////////

Unit(int id,String s,int x,int y) {i=id; name=s; posx=x;posy=y;radiusx=Radius;radiusy=Radius;
excitation=0;inhibition=0;netinput=0;extinput=0;activation=actrest;}

public void display(){
noStroke();
//external input color (green excitation, inhibition red, no input black)
if (extinput>0) fill(0, 255, 0, 255);  
else if (extinput<0) fill(255, 0, 0, 255);
else if (extinput==0) fill(0,0,0,0); 
//thin background stroke
ellipse(posx, posy, radiusx+2, radiusy+2); 



//draw deltaAct (change in activation) with a transparent circle in function of its value, centered around the unit
if(deltaExc>0){ 
fill(0, 255, 0, 100);		
// Circle size grows with the last step size. A deltaExc of 0.01 gives a 20-pixel circle.
ellipse(posx, posy, 2000*deltaExc, 2000*deltaExc);
}else if(deltaInh<0){
fill(255, 0, 0, 100);		
ellipse(posx, posy, 2000*abs(deltaInh), 2000*abs(deltaInh));
}

//display details if unit is highlighted by mouse
if (highlight==true) { 
//big transparent circle highlighting the unit under mouse
fill(255, 255, 255, 200);
ellipse(posx, posy, radiusx, radiusy);
//box displaying unit's details
stroke(255,255,255,255);
fill(0, 0, 0, 0);
rect(20,60,122,19);
//color of content of box depending on value
if(activation>0) 
fill(0, 255, 0, 128*activation);  
else if(activation<0) 
fill(255, 0, 0, 128*abs(activation));  

rect(20,79,122,19);
if(netinput>0) 
fill(0, 255, 0, 255*netinput);  
else if(netinput<0) 
fill(255, 0, 0, 255*abs(netinput));  
else 
fill(0,0,0,0);
rect(20,98,122,19);	 //positive=green, negative=red  
//text
stroke(255, 255, 255, 255); 
fill(255, 255, 255, 255);
noSmooth();
textAlign(LEFT);
text("Unit #", 25, 74);
text(i, 60, 74);
text("Activation: ", 25, 93);
text("Net Input: ", 25, 112);
textAlign(RIGHT);
text(name,139, 74);
text(activation,139, 93);
text(netinput,139, 112);
textAlign(CENTER);
smooth();
}else{
//regular unit's background
fill(255, 153, 0, 80); 
ellipse(posx, posy, radiusx, radiusy);
}
//unit color depending on activation value
if(activation>0) 
fill(255, 204, 0, 255);  
else if(activation<0) 
fill(255, 0, 0, 255);

noStroke();
ellipse(posx, posy, abs(activation)*radiusx, abs(activation)*radiusy);
fill(255, 255, 255, 255);
//draw name of unit under it
noSmooth();
textAlign(CENTER);
text(name, posx, posy+Radius);
smooth();	
//display all the connections the unit has with other units
if(highlight==true){   
for(int j=0;j<maxunits;j++){ 
if (Weights[i][j]>0) {
strokeWeight(1);
stroke(0, 255, 100, 255);   
line(posx, posy,Units[j].posx,Units[j].posy);
strokeWeight(1);
}else if (Weights[i][j]<0) {
strokeWeight(1);
stroke(255, 0, 100, 255);
line(posx, posy,Units[j].posx,Units[j].posy);
strokeWeight(1);
}
}
}
}
//////////////////////////////////////////////////////////////

public void getnet(){  

//get the weighted sum of all excitatory and inhibitory inputs
excitation=0;
inhibition=0; 
for (int j=0;j<numunits;j++){   
//only the positive activations send their input out to the network
if(Units[j].activation>0){                         										
if (Weights[i][j]>0){   
q= Weights[i][j] * Units[j].activation; 
excitation=excitation+ q;
stroke(0, 255, 0, q*200);
line(posx, posy,Units[j].posx,Units[j].posy);
}else if (Weights[i][j]<0){        
q=(Weights[i][j]*Units[j].activation);    
inhibition=inhibition + q;
stroke(255, 0, 0, abs(q)*200); 
line(posx, posy,Units[j].posx,Units[j].posy);
}
}
// Weights are only -1, 0 or 1, so beta and gamma set the real connection strengths; inhibition is
// already negative here.
netinput= estr*extinput + beta*excitation + gamma*inhibition;
}

}
//////////////////////////////////////////////
public void update(){  
//update unit according to net input
if(netinput>0){ 
// Excitatory step scales by distance to actmax and adds decay toward actrest. Example: activation
// 0, netinput 0.1 gives (1.0-0)*0.1 - 0.05*(0+0.1) = 0.1-0.005 = 0.095.
deltaExc = ((actmax-activation) * netinput) - (decay * (activation-actrest)); 
activation= activation + deltaExc;
gDelta=gDelta + abs(deltaExc);   
deltaInh=0;
}else if(netinput<0){
// Inhibitory step scales by distance above actmin; netinput is negative, so the first term pushes
// activation down toward actmin. With netinput exactly 0 neither branch runs, so activation stays
// put and no decay toward rest happens.
deltaInh = ((activation-actmin) * netinput) - (decay * (activation-actrest));  
activation= activation + deltaInh;
gDelta=gDelta + abs(deltaInh);      
deltaExc=0;
}
//keep activation within limits
if (activation > actmax) activation=actmax;
if (activation < actmin) activation=actmin;
}

//////////////////////////////////////////////
//see if mouse is hovering over a unit
public void interact(){  
float disX = Units[i].posx - mouseX;
float disY = Units[i].posy - mouseY;
if (sqrt(sq(disX) + sq(disY)) < Radius / 2 )   {
highlight=true;
// Clearing click after the first hit means one release toggles at most one unit.
if(click==true){ //toggle external input if mouse is clicked
// Only the values 0 and 1 toggle; any other external input is left as it is.
if(extinput==0) extinput=1;  
else if(extinput==1) extinput=0; 
click=false;
}
}else highlight=false;
}
//////////////////////////////////////////////

public void reset(){  
deltaExc=0;
deltaInh=0;
extinput=0;
inhibition=0;
excitation=0;
netinput=0;
activation=actrest;

// The graph history is cleared once per unit; doing it repeatedly has no further effect.
for(int i=0;i<maxtimeSteps;i++){  
history[i]=0;
maxgDelta=0.001f;
}

}



}
  public void settings() {  size(600,600);  smooth(); }
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "IAC11final" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
